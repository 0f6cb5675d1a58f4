/*
 * Loads the product overview for a view. newRequest passes paging, search, sort and filter values
 * unchanged to a ProductsOverViewModel built in the constructor, then subscribes to the Observable
 * it returns. Work runs on the IO scheduler and results reach the view on the main thread. The one
 * subscription made per request is kept in a single CompositeSubscription, so onActivityStopped
 * can cancel them together. The model can also report failures through onRequestError, which
 * removes the wait indicator like the observer's error path.
 */
package com.seldevel.android.mvp.presenters;

import com.seldevel.android.models.productsoverviewmodels.ListResultPO;
import com.seldevel.android.mvp.ProductsOverViewMVP;
import com.seldevel.android.mvp.mvpmodels.ProductsOverViewModel;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProductsOverviewPresenter implements ProductsOverViewMVP.presenterModelOperations, ProductsOverViewMVP.presenterViewOperations {
    private ProductsOverViewMVP.viewOperations viewReference;
    private CompositeSubscription subscriptions;
    private ProductsOverViewMVP.modelOperations modelReference;

    public ProductsOverviewPresenter(ProductsOverViewMVP.viewOperations view) {
        this.viewReference = view;
        this.subscriptions = new CompositeSubscription();
        this.modelReference = new ProductsOverViewModel(this);
    }

    @Override
    public void onRequestError(String msg) {
        viewReference.removeWait();
        viewReference.onFailure(msg);
    }

    @Override
    public void newRequest(int offset, String link, String keyword,
                           boolean newRequest, String sort, ArrayList<String> brandCode,
                           ArrayList<String> colorCode, ArrayList<String> sizeCode,
                           ArrayList<String> genderCode, int minPriceFilter, int maxPriceFilter,
                           String sortFilter) {
        viewReference.showWait();
        // No earlier subscription is cancelled here. Subscriptions build up in the composite until
        // onActivityStopped clears it.
        Observable<ListResultPO> myobs = modelReference.getProducts(offset, link, keyword, newRequest, sort, brandCode,
                colorCode, sizeCode, genderCode, minPriceFilter, maxPriceFilter, sortFilter);
        Observer<ListResultPO> mObserver = new Observer<ListResultPO>() {
            @Override
            public void onCompleted() {
                viewReference.onCompleted();
                // The wait indicator is also removed on completion. This covers a stream that
                // completes without emitting any result.
                viewReference.removeWait();
            }

            @Override
            public void onError(Throwable e) {
                viewReference.removeWait();
                viewReference.onFailure(e.getMessage());
            }

            @Override
            public void onNext(ListResultPO listResult) {
                viewReference.removeWait();
                viewReference.onSuccessNextRequest(listResult);
            }

        };
        myobs = myobs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        subscriptions.add(myobs.subscribe(mObserver));
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStopped() {
        // clear() unsubscribes the held subscriptions but leaves the composite usable, so later
        // newRequest calls can add to it again.
        subscriptions.clear();
    }
}
