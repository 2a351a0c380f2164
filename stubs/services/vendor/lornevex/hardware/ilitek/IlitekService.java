/*
 * Stand-in for the touch panel's HAL service (vendor.lornevex.hardware.ilitek.IIlitekService/default),
 * a device service that can't be had here. It takes a stand-in model by descriptor (the text format
 * of the native stand-in: the class count on the first line, then one frame per line) and answers
 * its class count, 0 for a malformed one. Its fast message queue is a descriptor to the loaded
 * model's frames, which the native stand-in replays.
 */
package vendor.lornevex.hardware.ilitek;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IlitekService extends IIlitekService.Stub {
    private int apiVersion = 3;
    private byte[] model;
    private String lastLoader;
    private boolean streaming;

    /** The API version this HAL reports: 2 or more takes the HAL path, 3 or more loads .dla models through the Neuron loader. */
    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public int getApiVersion() {
        return apiVersion;
    }

    @Override
    public int loadModelFromFd(ParcelFileDescriptor modelFd, IBinder clientToken) {
        return load(modelFd, "regular");
    }

    @Override
    public int loadNeuronModelFromFd(ParcelFileDescriptor modelFd, IBinder clientToken) {
        return load(modelFd, "neuron");
    }

    /** "regular" or "neuron": the loader that took the last model, or null. */
    public synchronized String getLastLoader() {
        return lastLoader;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    private synchronized int load(ParcelFileDescriptor modelFd, String loader) {
        byte[] bytes;
        try {
            @SuppressWarnings("resource")
            FileInputStream in = new FileInputStream(modelFd.getFileDescriptor());
            bytes = in.readAllBytes();
        } catch (IOException e) {
            return 0;
        }
        int classes = classCount(new String(bytes, StandardCharsets.UTF_8));
        if (classes > 0) {
            model = bytes;
            lastLoader = loader;
        }
        return classes;
    }

    /** The class count of a well-formed model, else 0. */
    static int classCount(String text) {
        String[] lines = text.split("\n");
        try {
            int classes = Integer.parseInt(lines[0].trim());
            if (classes < 1) {
                return 0;
            }
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i].trim();
                String[] values = line.isEmpty() ? new String[0] : line.split("\\s+");
                if (values.length % (classes + 5) != 0) {
                    return 0;
                }
                for (String v : values) {
                    Float.parseFloat(v);
                }
            }
            return classes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public synchronized void startStreaming() {
        streaming = true;
    }

    @Override
    public synchronized void stopStreaming() {
        streaming = false;
    }

    /**
     * A descriptor to the loaded model's frames, with the queue's layout in info: read pointer at
     * 0, write pointer at 2, data offset at 4, data size at 5 and event flag at 6.
     */
    @Override
    public synchronized ParcelFileDescriptor getFmqFd(long[] info) {
        if (model == null) {
            return null;
        }
        try {
            File queue = File.createTempFile("fmq", ".txt");
            queue.deleteOnExit();
            Files.write(queue.toPath(), model);
            info[0] = 0;
            info[2] = 8;
            info[4] = 16;
            info[5] = model.length;
            info[6] = 24;
            return new DetachableDescriptor(ParcelFileDescriptor.open(queue, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The device's descriptor can be detached; the one that Robolectric makes can't, so this one
     * answers detachFd with its descriptor number and stays its owner.
     */
    static final class DetachableDescriptor extends ParcelFileDescriptor {
        DetachableDescriptor(ParcelFileDescriptor wrapped) {
            super(wrapped);
        }

        @Override
        public int detachFd() {
            // Unlike Android's detachFd, which hands the descriptor to the caller so that closing
            // this object leaves it open, this returns the number while this object keeps it, so
            // closing this object also closes the descriptor the caller was given.
            return getFd();
        }
    }
}
