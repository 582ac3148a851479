/*
 * Callback with a single method that receives a task's result of type T.
 */
package com.zaltafen.pmx_client.listener;

public interface AutomatikInvokerTaskListener<T> {

	void onTaskFinished(T result);
}
