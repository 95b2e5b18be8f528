/*
 * Single-method callback that reports, by one boolean, the adding of tasks.
 */
package cn.zenrevik.mingxi.h.net;

public interface TasksAddedListener {
	void onTasksAdded(boolean added);
}
