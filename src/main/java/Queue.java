/**
 * Growable circular FIFO of byte values: add writes at last and pop reads at first, and each index
 * wraps to 0 at the array end. All public methods synchronize on the instance, and pop returns -1
 * when empty.
 */
public class Queue {

    private byte[] queue;
    private int first, last;

    public Queue() {
        queue = new byte[30];
        first = last = 0;
    }

    public synchronized boolean isEmpty() {
        return last == first;
    }

    public synchronized int size() {
        if (first <= last)
            return last - first;
        else
            return queue.length + last - first;
    }

    public synchronized void clear() {
        first = last = 0;
    }

    public synchronized void add(int value) {
    	if (isFull())
    		expand();
        queue[last] = (byte)value;
        ++last;
        if (last == queue.length)
            last = 0;
    }

    public synchronized int pop() {
    	if (isEmpty())
    		return -1;
        byte ret = queue[first];
        ++first;
        if (first == queue.length)
            first = 0;
        return ret;
    }

    private boolean isFull() {
        // One slot stays unused so that first == last can only mean empty; with 30 slots, the 30th
        // add triggers expand, which pops all items into a double-size array starting at index 0.
        return (last == first-1 || last == first + queue.length-1);
    }

    private void expand() {
    	byte[] queue1 = new byte[queue.length * 2];
    	int count = 0;
    	while (!isEmpty()) {
    		queue1[count] = (byte)pop();
    		++count;
    	}
    	queue = queue1;
    	first = 0;
    	last = count;
    }

}
