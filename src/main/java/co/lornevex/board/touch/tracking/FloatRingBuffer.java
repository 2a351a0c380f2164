/*
 * Fixed-capacity FIFO of floats that overwrites its oldest value once full, so it keeps the latest
 * capacity values. Values enter at tail and leave at head, and size tells full from empty because
 * head equals tail in both cases.
 */
package co.lornevex.board.touch.tracking;

public class FloatRingBuffer {

    final int capacity;
    final float[] buffer;
    int head = 0, tail = 0;
    int size = 0;
    /**
     * Last enqueued value; dequeue never changes it, and the newest value is always the last to be
     * dequeued.
     */
    float recent = 0f;

    public FloatRingBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new float[capacity];
    }

    public void enqueue(float value) {
        buffer[tail] = value;
        recent = value;
        tail = (tail + 1) % capacity;
        if (size < capacity) {
            size++;
        } else {
            // Full: the write replaced the oldest slot, so head moves past it; e.g. capacity 3
            // after enqueuing 1, 2, 3, 4 holds 2, 3, 4 with head at 1.
            head = (head + 1) % capacity;
        }
    }

    public float dequeue() {
        if (isEmpty()) {
            throw new IllegalStateException("Ring buffer is empty");
        }
        float value = buffer[head];
        head = (head + 1) % capacity;
        size--;
        return value;
    }

    public float peek() {
        if (isEmpty()) {
            throw new IllegalStateException("Ring buffer is empty");
        }
        return buffer[head];
    }

    public float peekRecent() {
        if (isEmpty()) {
            throw new IllegalStateException("Ring buffer is empty");
        }
        return recent;
    }

    public boolean isFull() {
        return size == capacity;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    /**
     * Returns a new array ordered oldest to newest.
     */
    public float[] getBuffer() {
        if (isEmpty()) {
            return new float[0];
        }
        float[] seqBufCopy = new float[size];
        for (int i = 0; i < size; i++) {
            seqBufCopy[i] = buffer[(head + i) % capacity];
        }
        return seqBufCopy;
    }
}
