/* Stand-in for JPush's JPushLocalNotification (cn.jpush.android.data): what a local notification shows. */
package cn.jpush.android.data;

public class JPushLocalNotification {
	private String content;
	private String title;
	private long notificationId;
	private long broadcastTime;
	private String extras;

	// One notification style here: the builder id chooses none.
	public void setBuilderId(long builderId) {
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExtras() {
		return extras;
	}
}
