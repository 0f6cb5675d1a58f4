/*
 * Connects a list view to its model for loading and deleting products. Requests from the view go
 * to a MeineListeModel built in the constructor, and results come back either through the RxJava
 * Observable that getProducts returns or through the callback methods of presenterModelOperations.
 * Each request shows the wait indicator. The onNext and error paths remove it before they report
 * to the view.
 */
package com.seldevel.android.mvp.presenters;

import com.seldevel.android.models.meinelistemodels.ListResult;
import com.seldevel.android.mvp.MeineListeMVP;
import com.seldevel.android.mvp.mvpmodels.MeineListeModel;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MeineListePresenter implements MeineListeMVP.presenterModelOperations, MeineListeMVP.presenterViewOperations {
    private MeineListeMVP.viewOperations viewReference;
    private CompositeSubscription subscriptions;
    private MeineListeMVP.modelOperations modelReference;
    /**
     * Page offset passed to getProducts by newRequest. It starts at 0, is not changed in this
     * class, and is package-private.
     */
    int offset = 0;

    public MeineListePresenter(MeineListeMVP.viewOperations view) {
        this.viewReference = view;
        this.subscriptions = new CompositeSubscription();
        this.modelReference = new MeineListeModel(this);
    }

    @Override
    public void onRequestError(String msg) {
        viewReference.removeWait();
        viewReference.onFailure(msg);
    }

    @Override
    public void onDeleteDone() {
        viewReference.removeWait();
    }

    @Override
    public void newRequest(){
        viewReference.showWait();
        // An unsubscribed CompositeSubscription at once unsubscribes anything added to it later,
        // so the old one is swapped for a new one. This also cancels any request still running.
        subscriptions.unsubscribe();
        this.subscriptions = new CompositeSubscription();
        Observable<ListResult> myobs = modelReference.getProducts(offset);
        Observer<ListResult> mObserver = new Observer<ListResult>() {
            @Override
            public void onCompleted() {
                viewReference.onCompleted();
                // Runs at the end of every stream that finishes without error, whether or not
                // onNext delivered a result.
                viewReference.noProducts();
            }

            @Override
            public void onError(Throwable e) {
                viewReference.removeWait();
                viewReference.onFailure(e.getMessage());
            }

            @Override
            public void onNext(ListResult listResult) {
                viewReference.removeWait();
                viewReference.onSuccessNextRequest(listResult);
            }

        };
        // Model work runs on the IO scheduler, and the observer's callbacks reach the view on the
        // Android main thread, where views may be touched.
        myobs = myobs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        subscriptions.add(myobs.subscribe(mObserver));
    }

    @Override
    public void deleteFromMyList(String productId) {
        viewReference.showWait();
        // The wait indicator stays shown until onDeleteDone or onRequestError removes it.
        modelReference.deleteProduct(productId);
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityStopped() {
        // Cancels a request in flight. Because newRequest replaces the composite, requests still
        // work after the activity has stopped.
        subscriptions.unsubscribe();
    }
}
