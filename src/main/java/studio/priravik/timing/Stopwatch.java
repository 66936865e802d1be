/*
 * Times repeated start/stop intervals in nanoseconds, accumulating their total and count so
 * average gives the mean interval length.
 */
package studio.priravik.timing;

/**
 * A Stopwatch benchmarking tool which uses System.nanoTime
 */
public final class Stopwatch {
    
    public Stopwatch() {
        startTime = 0;
        running = false;
        totalTime = 0;
    }
    
    private long startTime;
    private boolean running;
    
    private long totalTime;
    private long count;
    
    public final void start() {
        startTime = System.nanoTime();
        running = true;
    }
    
    public final long stop() {
        // Stop without a running start returns -1 and leaves total and count unchanged.
        if(!running) {
            return -1;
        }
        
        long time = System.nanoTime()-startTime;
        
        totalTime += time;
        count++;
        
        running = false;
        return time;
    }
    
    public final double average() {
        if(count == 0) {
            return 0;
        }
        // Mean in nanoseconds, e.g. intervals of 100 and 300 average 200.0.
        return totalTime/(double)count;
    }
    
    public final long getCount() {
        return count;
    }
    
}
