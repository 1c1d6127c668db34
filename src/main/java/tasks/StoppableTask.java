package tasks;

/**
 * A task that runs on its own thread and can be stopped from outside: the stopper clears running
 * (the task checks it between steps) and interrupts thread (to end a blocking wait).
 */
public abstract class StoppableTask implements Runnable {
	public volatile boolean running = true;
	public volatile Thread thread;
}
