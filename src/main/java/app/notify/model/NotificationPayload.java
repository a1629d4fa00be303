package app.notify.model;

// JSON payload of a notification broadcast, e.g. {"id":7,"title":"Order ready","text":"Table 4"}
public class NotificationPayload {

    /**
     * Missing from the JSON, id stays 0 and title and text stay null.
     */
    public int id;
    public String title;
    public String text;

}
