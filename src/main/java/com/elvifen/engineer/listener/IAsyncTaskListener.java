/*
 * Callback contract for a background task that reports progress, a final result or cancellation.
 */
package com.elvifen.engineer.listener;

public interface IAsyncTaskListener<Progress, Result> {

	public void onProgressUpdate(Progress... pros);

	public void onPostExecute(Result result);

	public void onCancelled();
}
