/*
 * Gives a transformer for compose that subscribes on the io scheduler and delivers on the Android
 * main thread, so subscribers may touch views.
 */
package unnamed;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /** Work off the main thread, results on it. */
    public static <T> ObservableTransformer<T, T> apply() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
