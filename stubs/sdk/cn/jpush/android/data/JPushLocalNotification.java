// Stand-in for the JPush SDK's JPushLocalNotification (not served by any registry): what a local notification shows.
package cn.jpush.android.data;

public class JPushLocalNotification {
    public String title, content, extras;
    public long notificationId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }
}
