/*
 * Checked exception for save-game failures that carries a numeric error code, raw error data and
 * an operation label, with one nested subclass per known failure kind. fromErrorCode maps incoming
 * codes to subclasses. Each subclass constructor sets its own code and label, so getErrorCode on
 * the returned exception gives the subclass code, not the argument passed to the factory. The
 * factory never produces FormatException or ValidationException.
 */
package co.lornevex.board.util;

public class SaveGameException extends Exception {
    private final int errorCode;
    private final String errorData;
    private final String operation;

    /**
     * Uses "unknown" as the operation label.
     */
    public SaveGameException(int errorCode, String message, String errorData) {
        this(errorCode, message, errorData, "unknown");
    }

    public SaveGameException(int errorCode, String message, String errorData, String operation) {
        super(message);
        this.errorCode = errorCode;
        // Stored as passed; it is not parsed or validated here.
        this.errorData = errorData;
        this.operation = operation;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorData() {
        return errorData;
    }

    public String getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        // errorData is printed raw, and String.format renders a null field as "null".
        return String.format("SaveGameException{operation='%s', errorCode=%d, message='%s', errorData='%s'}",
                operation, errorCode, getMessage(), errorData);
    }

    /**
     * Several input codes share a subclass: 2 and 202 both give NotFoundException, which reports
     * code 3; 3 and 203 give PermissionDeniedException, code 4; 6 and 204 give
     * StorageFullException, code 5. The operation argument is used only for unmatched codes such
     * as 7, which keep the code as given.
     */
    public static SaveGameException fromErrorCode(int errorCode, String message, String errorData, String operation) {
        switch (errorCode) {
            case 1:
                return new InternalErrorException(message, errorData);
            case 2:
            case 202:
                return new NotFoundException(message, errorData);
            case 3:
            case 203:
                return new PermissionDeniedException(message, errorData);
            case 4:
                return new InvalidParameterException(message, errorData);
            case 5:
                return new DuplicateSaveException(message, errorData);
            case 6:
            case 204:
                return new StorageFullException(message, errorData);
            case 9:
                return new DatabaseException(message, errorData);
            case 104:
                return new InvalidProfileException(message, errorData);
            case 200:
                return new StorageException(message, errorData);
            case 201:
                return new SizeLimitExceededException(message, errorData);
            default:
                return new SaveGameException(errorCode, message, errorData, operation);
        }
    }

    /**
     * Each nested subclass sets its code and operation label in its constructor; callers pass only
     * the message and errorData.
     */
    public static class InternalErrorException extends SaveGameException {
        public InternalErrorException(String message, String errorData) {
            super(1, message, errorData, "internal");
        }
    }

    public static class NotFoundException extends SaveGameException {
        public NotFoundException(String message, String errorData) {
            super(3, message, errorData, "not_found");
        }
    }

    public static class PermissionDeniedException extends SaveGameException {
        public PermissionDeniedException(String message, String errorData) {
            super(4, message, errorData, "permission");
        }
    }

    public static class InvalidParameterException extends SaveGameException {
        public InvalidParameterException(String message, String errorData) {
            super(2, message, errorData, "invalid_parameter");
        }
    }

    public static class DuplicateSaveException extends SaveGameException {
        public DuplicateSaveException(String message, String errorData) {
            super(6, message, errorData, "duplicate_save");
        }
    }

    public static class StorageFullException extends SaveGameException {
        public StorageFullException(String message, String errorData) {
            super(5, message, errorData, "storage_full");
        }
    }

    public static class DatabaseException extends SaveGameException {
        public DatabaseException(String message, String errorData) {
            super(8, message, errorData, "database");
        }
    }

    public static class StorageException extends SaveGameException {
        public StorageException(String message, String errorData) {
            super(9, message, errorData, "storage");
        }
    }

    public static class SizeLimitExceededException extends SaveGameException {
        public SizeLimitExceededException(String message, String errorData) {
            super(11, message, errorData, "size_limit");
        }
    }

    public static class InvalidProfileException extends SaveGameException {
        public InvalidProfileException(String message, String errorData) {
            super(7, message, errorData, "invalid_profile");
        }
    }

    public static class FormatException extends SaveGameException {
        public FormatException(String message, String errorData) {
            super(12, message, errorData, "format");
        }
    }

    public static class ValidationException extends SaveGameException {
        public ValidationException(String message, String errorData) {
            super(10, message, errorData, "validation");
        }
    }
}
