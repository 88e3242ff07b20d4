/*
 * Bridges a QuestionView and a UserQuestionPresenter. It creates the inner presenter with itself
 * as the callback, starts question loads from a conversation list, and forwards each result to the
 * matching view method.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.protobuf.im.ConversationProtos;

import java.util.ArrayList;
import java.util.List;

public class QuestionPresenter implements QuestionCallback {

    public QuestionView view;

    public UserQuestionPresenter presenter;

    public List<DoctorItem> doctors = new ArrayList<DoctorItem>();

    public QuestionPresenter(QuestionView view) {
        this.view = view;
        createPresenter();
    }

    public void createPresenter() {
        presenter = new UserQuestionPresenter(this);
    }

    /**
     * A load is started once for every conversation whose tag is 6, each time with the same id, so
     * two such conversations start two identical requests. A null or empty list starts none.
     */
    public void onConversationsLoaded(List<ConversationProtos.Conversation> conversations, String id) {
        if (conversations != null) {
            int count = conversations.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ConversationProtos.Conversation conversation = conversations.get(i);
                    if (conversation.getTag() == 6) {
                        loadUserQuestion(id);
                    }
                }
            }
        }
    }

    // 加载用户的问题
    public void loadUserQuestion(String id) {
        presenter.loadUserQuestion(id);
    }

    @Override
    public void onDoctorsLoaded(List<DoctorItem> doctors) {
        view.showDoctors(doctors);
    }

    @Override
    public void onQuestionLoaded(List<DoctorItem> doctors, ArrayList<PictureItem> pictures, String noneMatchContent, String content) {
        view.showQuestion(doctors, pictures, noneMatchContent, content);
    }

    @Override
    public void onLoadFailed(Object result) {
        view.showError(result);
    }
}
