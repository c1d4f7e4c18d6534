/*
 * Builds and fills one row of the download-management list: an icon, a title, a size text, a speed
 * or status text, a version text, a progress bar, an action button with its caption and a delete
 * button. The constructor lays out every child once on fixed pixel coordinates. setGameContent
 * then binds a ManagerBean to the row, tags each child with its name plus the list position, asks
 * the download manager for the item's status to choose texts and which children show, and starts
 * an icon load that ends in onLoadComplete. isFocusLeft is shared by onKey and notifyFocusChanged
 * to decide which button is drawn highlighted.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.SeekBar;

/**
 * 下载管理列表的条目
 * 
 * View-> cullGroup和其子item
 * 		|-> labelTitle（游戏名）
 * 		|-> labelSize（游戏大小）
 * 		|-> versionLabel（版本和大小）
 * 		|-> speedLabel（下载速度或状态）
 * 		|-> iconImg（游戏图标）
 * 		|-> seekBar（进度条）
 * 		|-> leftButton / leftLabel（左边按钮）
 * 		|-> rightButton（右边按钮，删除）
 */

public class DownloadManageItem extends Group implements com.luxtone.lib.image.LoaderListener ,AbsListView.IListItem{

	public static final String LEFTBUTTON = "leftbutton";
	public static final String RIGHTBUTTON = "rightbutton";
	public static final String CULLGROUP = "cullgroup";
	public static final String LABELSIZE = "labelsize";
	public static final String SEEKBAR = "seekbar";
	public static final String LEFTLABEL = "leftlabel";
	public static final String VERSIONLABEL = "versionlabel";
	public static final String SPEEDLABEL = "speedlabel";
	//边上的空的
	private int widItem = 1480;
	private int heiItem = 176;
	private int xCullGroup = 8;
	private int yCullGroup = 8;
	private int widCullGroup = widItem - xCullGroup * 2;
	private int heiCullGroup = heiItem - yCullGroup * 2;
	//图标的宽高
	private int imgWidth = 122;
	private int imgHeight = 122;
	
	/**
	 * Used as both the bar width and its maximum, so one progress unit equals one pixel of bar.
	 */
	public int seekbarMax = 910;
	
	//图标
	private Image iconImg;
	
	private KyxLabel labelTitle;
	private KyxLabel versionLabel;
	private KyxLabel speedLabel;
	private KyxLabel labelSize;
	private CullGroup cullGroup;
	private Image leftButton;
	private Image rightButton;
	private SeekBar seekBar;
	private KyxLabel leftLabel;
	/**
	 * Chooses which button is highlighted: true for the action button, false for the delete
	 * button; set from outside through setFocusLeft.
	 */
	private boolean isFocusLeft = true;
	
	/**
	 * Kept so the next binding can cancel this loader's pending request.
	 */
	private PageBitmapLoader pageImageLoader;
	
	private TextureRegion iconDefaultDrawable;

	private DownloadManager mDownloadManager;
	  
	  private Context mContext;
	  
	/**
	 * All children are created here with fixed sizes; only their texts, tags, drawables, progress
	 * and visibility change later.
	 */
	public DownloadManageItem(Page page,Context context) {
		super(page);
		this.mContext=context;
		setSize(widItem, heiItem);
		setFocusAble(true);
		Resources resources = context.getResources();
		this.iconDefaultDrawable=KyxCommonUtils.getIconDefault(iconDefaultDrawable, page);
		this.mDownloadManager = DownloadManagerImpl.getInstance(context);
		//item的底色
		cullGroup = new CullGroup(page);
		cullGroup.setSize(widCullGroup, heiCullGroup);
		cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
		cullGroup.setPosition(xCullGroup, yCullGroup);
		addActor(cullGroup);
		//背景
				Image bgImg = new Image(page);
				bgImg.setSize(widCullGroup, heiCullGroup);
				bgImg.setPosition(0,0);
				bgImg.setDrawable(KyxCommonUtils.getkyxbg3(page));
				cullGroup.addActor(bgImg);
				
		//标题底座
		CullGroup labelGroup = new CullGroup(page);
		labelGroup.setSize(680, 42);
		labelGroup.setCullingArea(new Rectangle(0, 0, 680, 42));
		labelGroup.setPosition(194,85);
		cullGroup.addActor(labelGroup);
			
		//标题
		labelTitle = new KyxLabel(page);
		labelTitle.setTextSize(40);
		labelTitle.setSize(680, 40);
		labelTitle.setPosition(0, 0);
		labelTitle.setMaxLine(1);//设置只显示一行
		labelTitle.setMarquee(false);//是否文字无限循环滚动
		labelTitle.setAlignment(8);
		labelTitle.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		labelGroup.addActor(labelTitle);	
		
		//右侧文字
		labelSize = new KyxLabel(page);
		labelSize.setTextSize(24);
		labelSize.setSize(300, 24);
		// y = 160 - 108 = 52, the same row as speedLabel, so size and speed share one line above
		// the bar.
		labelSize.setPosition(808, heiCullGroup - 108);
		labelSize.setMaxLine(1);
		labelSize.setAlignment(16);
		labelSize.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		cullGroup.addActor(labelSize);
		//左下边的版本信息
		versionLabel = new KyxLabel(page);
		versionLabel.setTextSize(24);
		versionLabel.setSize(300, 24);
		versionLabel.setPosition(194, 42);
		versionLabel.setMaxLine(1);
		versionLabel.setAlignment(8);
		versionLabel.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		versionLabel.setVisible(false);
		cullGroup.addActor(versionLabel);
		//左边的速度和状态
		speedLabel = new KyxLabel(page);
		speedLabel.setTextSize(24);
		speedLabel.setSize(300, 24);
		speedLabel.setPosition(194, heiCullGroup - 108);
		speedLabel.setMaxLine(1);
		speedLabel.setAlignment(8);
		speedLabel.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_00dc10));
		speedLabel.setVisible(false);
		cullGroup.addActor(speedLabel);
		//图标
		iconImg = new Image(page);
		iconImg.setSize(imgWidth, imgHeight);
		iconImg.setPosition(35, 21);
		cullGroup.addActor(iconImg);
		//进度条
				seekBar = new SeekBar(page);
				seekBar.setSize(seekbarMax, 15);
				seekBar.setPosition(194, 30);
				seekBar.cofingSeekBarBackGround(R.drawable.download_manage_progress_def);//背景
				seekBar.cofingSeekBarSecondaryProgress(R.drawable.download_manage_progress_progress);//前进度
				seekBar.cofingSeekBarProgress(R.drawable.download_manage_progress_progress);//后进度
				seekBar.commit();//完成初始化
				seekBar.setMax(seekbarMax);
				cullGroup.addActor(seekBar);
		//左边按钮
		leftButton = new Image(page);
		leftButton.setName("leftButton");
		leftButton.setSize(142, 74);
		// x = 1464 - 142 - 160 = 1162, so the action button ends at 1304, leaving a 30 px gap
		// before the delete button at 1334.
		leftButton.setPosition(widCullGroup - 142 - 160, 41);
		leftButton.setDrawableResource(R.drawable.download_manage_download_btn_def);
		cullGroup.addActor(leftButton);
		
		//位于左边按钮上的label
		leftLabel = new KyxLabel(page);
		leftLabel.setSize(142, 74);
		leftLabel.setAlignment(1);
		// Placed on the same rectangle as leftButton so the caption sits over the button image.
		leftLabel.setPosition(widCullGroup - 142 - 160, 41);
		leftLabel.setText(resources.getString(R.string.kyx_down));
		leftLabel.setTextSize(32);
		cullGroup.addActor(leftLabel);
		//右边按钮
		rightButton = new Image(page);
		rightButton.setName("rightButton");
		rightButton.setSize(74, 74);
		// x = 1464 - 74 - 56 = 1334.
		rightButton.setPosition(widCullGroup - 74 - 56, 41);
		rightButton.setDrawableResource(R.drawable.download_manage_delete_btn_def);
		cullGroup.addActor(rightButton);

		
	}
	
	
	/**
	 * Tells callers which button is highlighted.
	 */
	public boolean isFocusLeft() {
		return isFocusLeft;
	}

	/**
	 * 设置下载列表条目内容
	 * @param bean
	 * @param position
	 */
	public void setGameContent(ManagerBean bean,int position)
	{
		// Rebinds a possibly reused row, so every child that a status branch touches must be set
		// again here.
		Resources resources = mContext.getResources();
		setTag(position);
		// Each child tag is its name plus the position, so position 3 gives "leftbutton3" and
		// "rightbutton3".
		GameItem item=bean.getItem();
		
		//先设成默认值
		iconImg.setDrawable(iconDefaultDrawable);
		
		//设置tag
		leftButton.setTag(LEFTBUTTON + position);
		rightButton.setTag(RIGHTBUTTON + position);
		cullGroup.setTag(CULLGROUP + position);
		labelSize.setTag(LABELSIZE + position);
		seekBar.setTag(SEEKBAR + position);
		leftLabel.setTag(LEFTLABEL + position);
		versionLabel.setTag(VERSIONLABEL + position);
		speedLabel.setTag(SPEEDLABEL + position);

		versionLabel.setAlignment(8);
		labelTitle.setAlignment(8);
		//设置标题
		String title = item.getTitle();
		// An empty title leaves the previous text in place; onRecycle clears it to "".
		if (!TextUtils.isEmpty(title)) {
			labelTitle.setText(title);
		}
		//设置右边label信息
		long itemSize = item.getSize();
		String itemSizeStr = Formatter.formatShortFileSize(
				mContext, itemSize);
		labelSize.setText(itemSizeStr);
		
		// setGameContent resets the maximum on every bind, matching the bar width.
		seekBar.setMax(seekbarMax);//设置进度条的最大值
		//优先使用上次记录的进度，没有时按已下载文件计算
		Float p = 0f;
		// Any failure in the conversion leaves p at 0, which sends the code to the fallback from
		// the downloaded file.
		try {
			p = KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen());
		} 
		catch (Throwable e) {}

		// A nonzero value is scaled by seekbarMax, so 0.5 gives 455; zero or NaN uses the progress
		// computed from the file instead.
		if(p!=0&&!p.isNaN())
		{
			seekBar.setProgress(p*(seekbarMax));//进度条的值的设置
		}else{
			seekBar.setProgress(KyxCommonUtils.getProgressFromAllFile(item, seekbarMax));
		}
		
		
		// 下载图标
		if(pageImageLoader != null){
			pageImageLoader.cancelLoad();
		}
		pageImageLoader = new PageBitmapLoader(getPage());

		String iconUrl = item.getIconpath();
		// With no icon path the default icon set above stays.
		if (!TextUtils.isEmpty(iconUrl) && iconImg != null) {
			pageImageLoader.startLoadBitmap(iconUrl, "manager_icon", this, iconUrl);
		}	

		//根据下载状态设置提示信息和按钮文字
		DownloadStatus itemStatus = mDownloadManager.getStatus(item);
		
		if(DownloadStatus.STOPED == itemStatus){//stoped
			speedLabel.setText(resources.getString(R.string.kyx_stoped));
		    leftLabel.setText(resources.getString(R.string.kyx_down_continue));	
		    // An againTag of 1 shows the error text in place of the stopped text, while the button
		    // still offers to continue.
		    if(item.getAgainTag() == 1){
		    	speedLabel.setText(resources.getString(R.string.kyx_down_error));
		    }
		    versionLabel.setVisible(false);
			seekBar.setVisible(true);
			labelSize.setVisible(true);
			speedLabel.setVisible(true);
		}else if(itemStatus == DownloadStatus.ERROR){//error
			speedLabel.setVisible(true);
			labelSize.setVisible(true);
			speedLabel.setText(resources.getString(R.string.kyx_down_error));
			seekBar.setVisible(false);
			versionLabel.setVisible(false);
			leftLabel.setText(resources.getString(R.string.kyx_down));
		}else{
			if(DownloadStatus.STARTED == itemStatus || DownloadStatus.STARTING == itemStatus){//started、starting下载中，显示速度
				leftLabel.setText(resources.getString(R.string.kyx_down_stop));
				String alertMsg = bean.getPreviousSpeedText();
				// When no speed text was recorded, the label keeps whatever text it already had.
				if(!TextUtils.isEmpty(alertMsg)){
					speedLabel.setText(alertMsg);
				}
				
				versionLabel.setVisible(false);
				seekBar.setVisible(true);
				labelSize.setVisible(true);
				speedLabel.setVisible(true);
			}else if(DownloadStatus.WAIT == itemStatus){//waited
				leftLabel.setText(resources.getString(R.string.kyx_down_stop));
				speedLabel.setText(resources.getString(R.string.kyx_wait));
				versionLabel.setVisible(false);
				seekBar.setVisible(true);
				labelSize.setVisible(true);
				speedLabel.setVisible(true);
			}else if(DownloadStatus.DOWNLOADED == itemStatus){//downloaded
				// Installed and not an active download item: the button opens the game unless the
				// local copy is older.
				if(MobileUtils.isInstalled(mContext, item.getPackagename())&&!mDownloadManager.isDownloadItem(item)){
					leftLabel.setText(resources.getString(R.string.kyx_open));
					int downloadVersionCode = item.getVersioncode();
					GameItem localGame = ApplicationStore.getInstance().getLocalGame(item.getPackagename());
					// -1 when the store has no local record, so any download version code of 0 or
					// more selects install.
					int localVersionCode = -1;
					if(localGame != null){
						localVersionCode = localGame.getVersioncode();
					}
					
					// For example local 5 and downloaded 6 gives install; equal codes keep open.
					if( localVersionCode < downloadVersionCode){
						leftLabel.setText(resources.getString(R.string.kyx_install));
					}
					
					String versionText = resources.getString(R.string.kyx_item_version);
					versionText += item.getVersion();
					versionText += " / ";
					versionText += itemSizeStr;
					versionLabel.setText(versionText);
					
					versionLabel.setVisible(true);
					seekBar.setVisible(false);
					labelSize.setVisible(false);
					speedLabel.setVisible(false);
				}else{
					leftLabel.setText(resources.getString(R.string.kyx_install));
					// While the installer is running for this bean, the row shows cancel and the
					// install progress instead of version text.
					if(InstallManagerImpl.getInstance(mContext).isRunning(bean)){//installing 
						leftLabel.setText(resources.getString(R.string.kyx_cancel));
						
						versionLabel.setVisible(false);
						seekBar.setVisible(true);
						labelSize.setVisible(true);
						speedLabel.setVisible(false);
						Float pr = 0f;
						try {
							pr = KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen());
						} catch (Throwable e) {
						}
						// Only a nonzero, non-NaN value replaces the bar position set earlier in
						// this method.
						if(pr!=0&&!pr.isNaN())
						{
							seekBar.setProgress(pr*(seekbarMax));//进度条的值的设置	
						}
						String str = bean.getPreviousSizeText();
						// Falls back to formatting the recorded length when no size text was
						// stored.
						if(TextUtils.isEmpty(str)){
							str = Formatter.formatShortFileSize(
									mContext, bean.getPreviousLen());
						}
						labelSize.setText(str);
					}else{//waiting
						// Downloaded but not installing: only the version and size line is shown.
						String versionText = resources.getString(R.string.kyx_item_version);
						versionText += item.getVersion();
						versionText += " / ";
						versionText += itemSizeStr;
						versionLabel.setText(versionText);
						
						versionLabel.setVisible(true);
						seekBar.setVisible(false);
						labelSize.setVisible(false);
						speedLabel.setVisible(false);
					}
				}
				
			}
		}
		
	}
	/**
	 * Read by onKey and notifyFocusChanged; callers set it to move the highlight between the
	 * buttons.
	 */
	public void setFocusLeft(boolean isFocusLeft) {
		this.isFocusLeft = isFocusLeft;
	}

	@Override
	public void onRecycle() {
		// Clears the title so a reused row shows no stale name before the next bind.
		labelTitle.setText("");
		labelTitle.setMarquee(false);
	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
		// The marquee runs only while the row has focus.
		labelTitle.setMarquee(getFocus);
		if (getFocus) {
			labelTitle.setMarquee(true);
			// Highlights only the button chosen by isFocusLeft; the other keeps the drawable it
			// already had.
			if(isFocusLeft){
				leftButton.setDrawableResource(R.drawable.download_manage_download_btn_focus);
			}else{
				rightButton.setDrawableResource(R.drawable.download_manage_delete_btn_focus);
			}
			labelTitle.setAlignment(8);
		} else {
			labelTitle.setMarquee(false);
			labelTitle.setAlignment(8);
			// Losing focus resets both buttons to their plain drawables.
			leftButton.setDrawableResource(R.drawable.download_manage_download_btn_def);
			rightButton.setDrawableResource(R.drawable.download_manage_delete_btn_def);
			
		}
	}
	
	@Override
	public boolean onKey(int keycode) {
		// DPAD_RIGHT while the delete button is chosen repaints it as focused, and DPAD_LEFT while
		// the action button is chosen repaints that one; other keys change nothing here. Every key
		// is still passed to the parent handler.
		if(!isFocusLeft && keycode == KeyEvent.KEYCODE_DPAD_RIGHT){
			leftButton.setDrawableResource(R.drawable.download_manage_download_btn_def);
			rightButton.setDrawableResource(R.drawable.download_manage_delete_btn_focus);
			isFocusLeft = false;
		}else if(isFocusLeft && keycode == KeyEvent.KEYCODE_DPAD_LEFT){
			leftButton.setDrawableResource(R.drawable.download_manage_download_btn_focus);
			rightButton.setDrawableResource(R.drawable.download_manage_delete_btn_def);
			isFocusLeft = true;
		}
		return super.onKey(keycode);
	}

	@Override
	public void onLoadComplete(String url, TextureRegion textureRegion,
			Object tag) {
		// Replaces the default icon given at bind time with the loaded texture.
		iconImg.setDrawable(
				new TextureRegionDrawable(textureRegion));
	}
	
	/**
	 * Selection needs no visual change for this row.
	 */
	@Override
	public void onSelected(boolean isSelected) {
		
	}
  
}
