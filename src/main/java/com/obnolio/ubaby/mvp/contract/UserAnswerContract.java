/*
 * Contract between the user-answer question screen and its presenter: the view receives parsed
 * question lists, and the presenter offers refresh, load-more and own-question loading.
 */
package com.obnolio.ubaby.mvp.contract;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.ubaby.mvp.BaseMvpPresenter;
import com.obnolio.ubaby.mvp.BaseMvpView;

import java.util.List;

public class UserAnswerContract {
    public interface IView extends BaseMvpView<IPresenter> {
        /**
         * The int argument tells the view how to apply the list, and a null list marks a failed or
         * empty result.
         */
        void refreshComplete(List<IBaseBean> iBaseBeanList, int type);
        void updateAttentionQuestionList(List<IBaseBean> result,int type);
    }

    public interface IPresenter extends BaseMvpPresenter {
        void loadMoreQuestion();
        void refreshQuestionList();
        void changAttentionQuestion();
    }
}
