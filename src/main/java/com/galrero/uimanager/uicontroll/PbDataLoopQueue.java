/*
 * Wraps an unbounded LinkedBlockingQueue, so producers never block while one consumer waits in
 * getCommand.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 阻塞的命令队列：getCommand 等到下一条命令
 */
public class PbDataLoopQueue {
	private final LinkedBlockingQueue<PbDataCommand> queue = new LinkedBlockingQueue<>();

	public void addCommand(PbDataCommand command) {
		// Null commands are dropped here because LinkedBlockingQueue rejects null.
		if (command != null) {
			queue.offer(command);
		}
	}

	/**
	 * 线程被中断时返回 null
	 */
	public PbDataCommand getCommand() {
		try {
			return queue.take();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller's loop can still see it.
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
