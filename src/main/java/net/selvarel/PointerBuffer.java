package net.selvarel;

import java.util.Arrays;

/** The points of a gesture: x, y, pointer id and time of each, in order. */
public final class PointerBuffer {
    private int[] xs, ys, ids, times;
    private int size;

    public PointerBuffer(int capacity) {
        xs = new int[capacity];
        ys = new int[capacity];
        ids = new int[capacity];
        times = new int[capacity];
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public void addPointer(int x, int y, int pointerId, int time) {
        if (size == xs.length) {
            int n = size * 2 + 1;
            xs = Arrays.copyOf(xs, n);
            ys = Arrays.copyOf(ys, n);
            ids = Arrays.copyOf(ids, n);
            times = Arrays.copyOf(times, n);
        }
        xs[size] = x;
        ys[size] = y;
        ids[size] = pointerId;
        times[size] = time;
        size++;
    }

    public void append(PointerBuffer src, int start, int length) {
        for (int i = start; i < start + length; i++) {
            addPointer(src.xs[i], src.ys[i], src.ids[i], src.times[i]);
        }
    }

    /** Drops the first count points, which belong to a word already committed. */
    public void dropFirst(long count) {
        int n = (int) Math.max(0, Math.min(count, size));
        System.arraycopy(xs, n, xs, 0, size - n);
        System.arraycopy(ys, n, ys, 0, size - n);
        System.arraycopy(ids, n, ids, 0, size - n);
        System.arraycopy(times, n, times, 0, size - n);
        size -= n;
    }

    public int[] getXCoordinates() {
        return Arrays.copyOf(xs, size);
    }

    public int[] getYCoordinates() {
        return Arrays.copyOf(ys, size);
    }

    public int[] getTimes() {
        return Arrays.copyOf(times, size);
    }
}
