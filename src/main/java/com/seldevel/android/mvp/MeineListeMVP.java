package com.seldevel.android.mvp;

import com.seldevel.android.models.meinelistemodels.ListResult;

import rx.Observable;

/**
 * Contract for the list screen. View, presenter and model reach each other only through these
 * interfaces.
 */
public interface MeineListeMVP {

    interface viewOperations {
        void onCompleted();

        void onFailure(String msg);

        void noProducts();

        void showWait();

        void removeWait();

        void onSuccessNextRequest(ListResult listResult);

    }

    interface presenterViewOperations {

        //Operations from the view to the presenter
        void newRequest();

        void onActivityStopped();

        void onActivityPause();

        void onActivityResume();

        /**
         * id names the list entry that the model's deleteProduct removes.
         */
        void deleteFromMyList(String id);
    }

    interface presenterModelOperations {
        //Operations from the model to the presenter
        void onRequestError(String msg);

        void onDeleteDone();

    }

    interface modelOperations {
        //Operations from the presenter to the model
        Observable<ListResult> getProducts(int offset);

        void deleteProduct(String id);

    }
}
