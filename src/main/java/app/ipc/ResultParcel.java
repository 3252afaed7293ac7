/*
 * Passes a result callback to another process inside a Parcel. writeToParcel creates a
 * ResultCallbackStub once, under the object's lock, and writes its binder. The receiving side
 * rebuilds it through CREATOR as a ResultCallback. A send on that callback reaches this instance's
 * stub, which passes the code and Bundle straight to onResult while handler is null.
 */
package app.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultParcel implements Parcelable {

    public ResultCallback callback;

    public final Handler handler = null;

    /**
     * The body is empty, so a delivered result has no effect unless a subclass overrides this
     * method.
     */
    public void onResult(int resultCode, Bundle resultData) {}

    @Override
    public int describeContents() {
        return 0;
    }

    public ResultParcel(Parcel in) {
        // The receiving side gets the writer's callback, so its send calls travel back to the stub
        // created in writeToParcel.
        callback = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock stops two concurrent writes from each creating a different stub.
        synchronized (this) {
            // create the binder stub on first use so results can be sent back to this instance
            if (callback == null) {
                callback = new ResultCallbackStub();
            }

            dest.writeStrongBinder(callback.asBinder());
        }
    }

    public class ResultCallbackStub extends ResultCallback.Stub {

        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultDelivery(resultCode, resultData));
            } else {
                ResultParcel.this.onResult(resultCode, resultData);
            }
        }
    }

    public class ResultDelivery implements Runnable {
        public final int resultCode;
        public final Bundle resultData;

        public ResultDelivery(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultParcel.this.onResult(resultCode, resultData);
        }

    }

    public static final Parcelable.Creator<ResultParcel> CREATOR = new Parcelable.Creator(){

        @Override
        public Object createFromParcel(Parcel in) {
            return new ResultParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ResultParcel[size];
        }
    };

}
