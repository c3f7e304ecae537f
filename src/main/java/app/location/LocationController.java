package app.location;

public interface LocationController {

    void start();

    void addListener(LocationListener listener);

    void stop();

    void release();

}
