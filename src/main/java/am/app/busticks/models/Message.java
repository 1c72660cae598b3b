/*
 * Plain holder pairing an int id with an int message value, both assigned without checks.
 */
package am.app.busticks.models;

public class Message {
    private int mId;
    private int mMessage;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getMessage() {
        return mMessage;
    }

    public void setMessage(int message) {
        this.mMessage = message;
    }
}
