/*
 * Links a MiniGame view and model: the constructor stores both and passes itself to the view's
 * setPresenter; start does nothing.
 */
package com.lorlenix.sdk.subscribe.MiniGame.dialog;

public class MiniGamePresenter implements MiniGame.Presenter{
    private MiniGame.Model mModel;
    private MiniGame.View mView;

    public MiniGamePresenter(MiniGame.View mView, MiniGame.Model mModel) {
        this.mView = mView;
        this.mModel = mModel;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {

    }
}
