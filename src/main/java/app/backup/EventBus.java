package app.backup;

import java.util.Observable;

/**
 * The app's event bus: screens, dialogs and receivers post a KeyValue and every observer added
 * gets it. Posting marks the bus changed first, so each notifyObservers call is delivered.
 */
public class EventBus extends Observable {
    private static EventBus instance;

    public static synchronized EventBus getInstance() {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }

    @Override
    public void notifyObservers(Object event) {
        synchronized (this) {
            setChanged();
        }
        super.notifyObservers(event);
    }
}
