package com.seldevel.android.mvp;

import com.seldevel.android.models.productsoverviewmodels.ListResultPO;

import java.util.ArrayList;

import rx.Observable;

/**
 * Contract for the products overview screen, split into view, presenter and model roles.
 */
public interface ProductsOverViewMVP {

    interface viewOperations {
        void onCompleted();

        void onFailure(String msg);

        void showWait();

        void removeWait();

        void onSuccessNextRequest(ListResultPO listResult);


    }

    /**
     * newRequest takes the same parameters, in the same order, as modelOperations.getProducts. A
     * change to one signature needs the same change to the other.
     */
    interface presenterViewOperations {

        //Operations from the view to the presenter
        void newRequest(int offset, String link, String searchQuery, boolean newRequest, String sort, ArrayList<String> brandFilter, ArrayList<String> colorFilter, ArrayList<String> sizeFilter, ArrayList<String> genderFilter,
                        int minPriceFilter
                , int maxPriceFilter, String sortFilter);

        void onActivityStopped();

        void onActivityResume();
    }

    interface presenterModelOperations {
        //Operations from the model to the presenter
        void onRequestError(String msg);

    }

    /**
     * A price of 0, an empty filter list or an empty sortFilter means that filter is left out of the
     * request.
     */
    interface modelOperations {
        //Operations from the presenter to the model
        Observable<ListResultPO> getProducts(int offset, String link, String searchQuery, boolean newRequest, String sort
                , ArrayList<String> brandFilter, ArrayList<String> colorFilter, ArrayList<String> sizeFilter, ArrayList<String> genderFilter,
                                             int minPriceFilter
                , int maxPriceFilter, String sortFilter);


    }
}
