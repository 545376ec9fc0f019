/*
 * Holds the four parts of a custom dialog as plain references behind paired accessors. Nothing is
 * copied or checked, so a part passed to a setter stays shared with the caller and later changes
 * to it show in the dialog's params.
 */
package com.lanrato.riversdk.core.customdialog.model;

/**
 * What a custom dialog shows: title, content and its two buttons; a part left null is not set.
 */
public class DialogParams {
    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Both buttons use the same BtnParams type, so each carries its own action and link; whether a
     * button is confirm or cancel depends only on the setter it was given to.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public void setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public void setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public void setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public void setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
    }
}
