/*
 * Builds a full-screen about dialog on a 1920-unit-wide canvas. A stretched backdrop goes down
 * first, then a 1180x860 panel image with a same-sized group centered over it. The group holds
 * images, a hidden version label, a four-line description and a column of contact and version
 * labels, all placed in panel coordinates. Texts come from string resources; the version line
 * joins the app version name with the PUBLISH_DATE meta-data entry.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.App;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.Page;

/**
 * Full-screen "about us" dialog drawn on a 1920-wide design canvas. Its height follows
 * SelvatixApplication.scale.
 */
public class AboutUsDialog extends Dialog{
	
	private int mWidth = 1920;
	/**
	 * Canvas height comes from the width and the application scale, and the cast drops any
	 * fraction; for example a scale of 1.5 gives (int)(1920 / 1.5) = 1280.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);
	
	private int dialogH = 860;
	private int dialogW = 1180;
	
	public AboutUsDialog(Page page) {
		super(page);
		setFocusAble(true);
		setPosition(0, 0);
        setSize(mWidth, mHeight);
        // The backdrop is added before initView so the panel and labels, added later, are drawn
        // above it.
        setBg(page);
        initView(page);
	}
	
	private void setBg(Page page) {
		Image bgImg = new Image(page);
        bgImg.setSize(mWidth, mHeight);
        bgImg.setPosition(0, 0);
        bgImg.setDrawable(page.findTextureRegion(R.drawable.about_us_dialog_bg));
        addActor(bgImg);
	}
	
	private void initView(Page page) {
        
        Image dialogBg = new Image(page);
        dialogBg.setSize(dialogW, dialogH);
        // Centers the panel; on a 1280-high canvas this gives ((1920-1180)/2, (1280-860)/2) =
        // (370, 210).
        dialogBg.setPosition((mWidth-dialogW)/2, (mHeight-dialogH)/2);
        dialogBg.setDrawable(page.findTextureRegion(R.drawable.about_us_bg));
        addActor(dialogBg);
        
        Group group = new Group(page);
        group.setSize(dialogW, dialogH);
        // The group shares the panel's origin and size, so every child position below is relative
        // to the panel's lower-left corner.
        group.setPosition((mWidth-dialogW)/2, (mHeight-dialogH)/2);
        addActor(group);
        
        Image weixin = new Image(page);
        weixin.setSize(237, 237);
        weixin.setPosition(149, 71);
        weixin.setDrawable(page.findTextureRegion(R.drawable.about_us_weixin));
        group.addActor(weixin);
        
        Image kyxIcon = new Image(page);
        kyxIcon.setSize(328, 104);
        kyxIcon.setPosition(450, 687);
        kyxIcon.setDrawable(page.findTextureRegion(R.drawable.about_us_kyx_icon));
        group.addActor(kyxIcon);

        KyxLabel kyxLabel = new KyxLabel(page);
        kyxLabel.setSize(328, 58);
        kyxLabel.setPosition(688, 703);
        kyxLabel.setTextSize(58);
        kyxLabel.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_f6a017));
        kyxLabel.setText(MobileUtils.getAppVersionName(getPage().getActivity()));
        // Filled with the version name but hidden; the visible version text is the label at y=70.
        kyxLabel.setVisible(false);
        group.addActor(kyxLabel);

        KyxLabel detailL = new KyxLabel(page);
        // Leaves a 72-unit margin on each side: 1180 - 144 = 1036.
        detailL.setSize(dialogW-72-72, 190);
        detailL.setPosition(72, 450);
        detailL.setSpacingadd(10f);
        detailL.setTextSize(32);
        detailL.setMaxLine(4);
        detailL.setText(getPage().getActivity().getResources().getString(R.string.about_us_detail));
        group.addActor(detailL);
        
        KyxLabel weixinTip = new KyxLabel(page);
		weixinTip.setSize(328, 32);
		// This label and the four after it share x=444 and width 328, stacking downward from y=270
		// to y=70 in steps of 48 to 54 units.
		weixinTip.setPosition(444, 270);
		weixinTip.setTextSize(32);
		weixinTip.setText(getPage().getActivity().getResources().getString(R.string.about_us_weixin_tip));
		group.addActor(weixinTip);
        
        KyxLabel webL = new KyxLabel(page);
        webL.setSize(328, 32);
        webL.setPosition(444, 216);
        webL.setTextSize(32);
        webL.setText(getPage().getActivity().getResources().getString(R.string.about_us_web_txt));
        group.addActor(webL);
        
        KyxLabel qqL = new KyxLabel(page);
        qqL.setSize(328, 32);
        qqL.setPosition(444, 166);
        qqL.setTextSize(32);
        qqL.setText(getPage().getActivity().getResources().getString(R.string.about_us_qq_txt));
        group.addActor(qqL);
        
        KyxLabel emailL = new KyxLabel(page);
        emailL.setSize(328, 32);
        emailL.setPosition(444, 118);
        emailL.setTextSize(32);
        emailL.setText(getPage().getActivity().getResources().getString(R.string.about_us_email_txt));
        group.addActor(emailL);
        
        KyxLabel version = new KyxLabel(page);
        version.setSize(328, 32);
        version.setPosition(444, 70);
        version.setTextSize(32);
        String date = MobileUtils.getAppMetaData(App.context, "PUBLISH_DATE");
        // The version string resource takes two format arguments: the version name and the
        // PUBLISH_DATE meta-data read just above.
        version.setText(getPage().getActivity().getResources().getString(R.string.version, MobileUtils.getAppVersionName(getPage().getActivity()), date));
        group.addActor(version);
	}
	
}
