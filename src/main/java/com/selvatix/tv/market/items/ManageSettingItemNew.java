/*
 * Builds a focusable management or settings tile that shows an icon and a name from GroupAttrs.
 * Tile 0 can also show a count badge taken from the download manager, and a seek bar follows the
 * download of one fixed package. The constructor builds the actors once. Each setGameContent call
 * tags them with the index, updates the badge, icon and name, and scans the active downloads for
 * the seek bar value. The DownloadManagerImpl singleton is looked up from the stored Context on
 * every use.
 */
package com.selvatix.tv.market.items;

import android.content.Context;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.GroupAttrs;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.SeekBar;

public class ManageSettingItemNew extends Group  implements AbsListView.IListItem{


	
    private int widItem = 558;
    private int heiItem = 346;

    private int xCullGroup = 14;
    private int yCullGroup = 14;
    private int widCullGroup = 530;
    private int heiCullGroup = 318;

    private int widIcon = 130;
    private int heiIcon = 130;
    /**
     * The icon is centered horizontally: 530/2 - 130/2 = 200.
     */
    private int xIcon = (widCullGroup / 2) - (widIcon / 2);
    private int yIcon = 131;

    private int heiLabel = 34;
    private int yLabel = 64;
    
    private Image iconImg;
    private CullGroup cullGroup;
    private Image bgImg;
    private Image redImg;
    private KyxLabel redCount;
    private KyxLabel labelTitle;
    private SeekBar seekBar;
    /**
     * The seek bar uses this value as its width, its maximum and the scale passed to
     * getProgressFromAllFile, so progress comes back in the range 0 to 260.
     */
    public int seekbarMax = 260;


    private Context mContext;

	public static final String SEEKBAR= "seekBar";
	public static final String CULLGROUP= "cullgroup";
	public static final String REDIMG= "redimg";
	public static final String REDTITLE= "redtitle";
	public static final String LABELTITLE= "labelTitle";

	public static final int PAGE_MAMAGE = 10001;
	public static final int PAGE_SETTING = 10002;

    public ManageSettingItemNew(Page page,Context context ) {
        super(page);
        mContext = context;
        setSize(widItem, heiItem);
        setFocusAble(true);
        
        setFocusScale(0.09f);

        
        cullGroup = new CullGroup(getPage());
        cullGroup.setSize(widCullGroup, heiCullGroup);
        cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
        cullGroup.setPosition(xCullGroup, yCullGroup);
        addActor(cullGroup);

        bgImg = new Image(page);
        bgImg.setSize(widCullGroup,heiCullGroup);
        bgImg.setPosition(0, 0);
        bgImg.setDrawable(KyxCommonUtils.getkyxbg2(page));
        cullGroup.addActor(bgImg);

        redImg = new Image(page);
        redImg.setSize(40.0f, 40.0f);
        // The badge image and the count label share the same 40x40 box at (345, 65), so the number
        // is drawn centered on the badge.
        redImg.setPosition(345,65);
        redImg.setDrawableResource(R.drawable.red_bg_big);
        cullGroup.addActor(redImg);
        redImg.setVisible(false);
        
        redCount = new KyxLabel(page);
        redCount.setTextSize(28);
        redCount.setSize(40.0f, 40.0f);
        redCount.setPosition(345,65);
        redCount.setMaxLine(1);
        redCount.setAlignment(1);
        
        cullGroup.addActor(redCount);

        iconImg = new Image(page);
        iconImg.setSize( widIcon,heiIcon);
        iconImg.setPosition( xIcon, yIcon);
        cullGroup.addActor(iconImg);

        labelTitle = new KyxLabel(page);
        labelTitle.setTextSize(heiLabel);
        labelTitle.setSize(widCullGroup, heiLabel);
        labelTitle.setPosition(0, yLabel);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(64);
        labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_white));
        cullGroup.addActor(labelTitle);

        seekBar = new SeekBar(page);
        seekBar.setSize(seekbarMax, 16);
        seekBar.setPosition(140,70);
        seekBar.cofingSeekBarBackGround(R.drawable.kyx_xiaobai_progress_bg_def);
        seekBar.cofingSeekBarSecondaryProgress(R.drawable.kyx_xiaobai_progress_bg);
        seekBar.cofingSeekBarProgress(R.drawable.kyx_xiaobai_progress_bg);

        seekBar.commit();
        seekBar.setMax(seekbarMax);
        cullGroup.addActor(seekBar);
        // setGameContent only updates the bar's progress and never changes its visibility.
        seekBar.setVisible(false);
    }

    public void setGameContent(GroupAttrs groupAttrs, int nIndex,boolean isRed) {
    	// A null entry returns before anything is retagged, so the tile keeps its previous tags
    	// and content.
    	if(groupAttrs==null){
    		return;
    	}
    	redImg.setTag(REDIMG+nIndex);
    	redCount.setTag(REDTITLE+nIndex);
    	cullGroup.setTag(CULLGROUP+nIndex);
    	seekBar.setTag(SEEKBAR+nIndex);
    	labelTitle.setTag(LABELTITLE+nIndex);
    	
    	// Only tile 0, and only when isRed, can show the badge. All other tiles always hide it.
    	if(nIndex == 0 && isRed  ){
        	// The badge origin is set to (20, 20), the center of the 40x40 badge, so scaling grows
        	// it evenly around its middle. With 10 or more items, the badge animates from 1 to 1.2
        	// over 0.2 s and stays enlarged. Below 10, it starts at 1.2 and settles back to 1.
        	if(DownloadManagerImpl.getInstance(mContext).getCount()>0){
        		if(DownloadManagerImpl.getInstance(mContext).getCount()>=10){
        			redImg.setOrigin(20,20);
        			redImg.addAction(Actions.sequence(Actions.scaleTo(1f, 1f), Actions.scaleTo(1.2f, 1.2f, 0.2f)));
        		}else{
        			redImg.setOrigin(20,20);
        			redImg.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f) ,Actions.scaleTo(1f,1f, 0.2f)));
        		}
        		redImg.setVisible(true);
        		redCount.setVisible(true);
        		redCount.setText(DownloadManagerImpl.getInstance(mContext).getCount() + "");
        	}else{
        		redImg.setVisible(false);
        		redCount.setVisible(false);
        	}
        }else{
        	redImg.setVisible(false);
    		redCount.setVisible(false);
        }
    	
    	int iconDrawableId = groupAttrs.getmIconDrawableId();
    	String text = groupAttrs.getmName();
    	// The icon comes from a drawable resource id, so it needs no asynchronous load or
    	// cancellation.
    	iconImg.setDrawableResource(iconDrawableId);
    	labelTitle.setText(text);
    	
    	ManagerBean downloadBean = getDownloadItem();
    	// The progress is updated only when a matching download with an item exists; otherwise the
    	// bar keeps its last value.
    	if(downloadBean!=null && downloadBean.getItem()!=null){
    		seekBar.setProgress(KyxCommonUtils.getProgressFromAllFile(downloadBean.getItem(),seekbarMax));
    	}
    }
    
    /**
     * Walks the active downloads by index and returns the first one whose item package name equals
     * the fixed name. It returns null when there is no match or the count is 0.
     */
    public ManagerBean getDownloadItem() {
		int count = DownloadManagerImpl.getInstance(mContext).getDownloadCount();
		for(int i=0;i<count;i++){
			ManagerBean downloadBean = DownloadManagerImpl.getInstance(mContext).getDownloadBeanByIndex(i);
			if(downloadBean.getItem()!=null && "com.xiaobaifile.tv".equals(downloadBean.getItem().getPackagename())){
				return  downloadBean;
			}
		}
		return null;
	}

	@Override
    public void onSelected(boolean isSelected) {

    }

    @Override
    public void onRecycle() {

    }

    @Override
    public void notifyFocusChanged(boolean getFocus) {
        super.notifyFocusChanged(getFocus);
    }

}
