/*
 * Minimal Popup.Presenter that keeps the view and model, registers itself with the view on
 * construction, and does nothing in start.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

public class PopupPresenter implements Popup.Presenter{
    private  Popup.Model mModel;
    private  Popup.View mView;

    public PopupPresenter(Popup.View view, Popup.Model model) {
        this.mView=view;
        this.mModel=model;

        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }
}
