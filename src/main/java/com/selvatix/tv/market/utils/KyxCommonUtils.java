/*
 * Static helpers for a libGDX TV market UI: nine-patch focus frames and backgrounds built from a
 * Page's textures, download progress worked out from file lengths on disk, dialog dismissal on the
 * render thread, and row arithmetic for a grid of three per row. Each nine-patch helper builds a
 * new NinePatch, drawable and, where asked, an Image on every call. The grid helpers chain:
 * calculateCurrentLine turns a position into a 1-based row, and getLeftSelect and getRightSelect
 * derive indices from that row.
 */
package com.selvatix.tv.market.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.items.EssentialItem;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.Page;

import java.io.File;

public class KyxCommonUtils {
	public KyxCommonUtils() {}
	public static Image getCateTitleNinePatch(Page page) {
		// NinePatch takes the left, right, top and bottom border widths in pixels, here 44 on
		// every side, so corners keep their size while the middle stretches.
		NinePatch part = new NinePatch(page.findTexture(R.drawable.kyx_three_category_focus), 44,
				44, 44, 44);
		NinePatchDrawable cateTitleNinePatch = new NinePatchDrawable(part);
		Image cateNP = new Image(page);
		cateNP.setDrawable(cateTitleNinePatch);
		return cateNP;
	}
	public static Image getNinePatch12(Page mPage, float itemwidth, float itemheight) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_12), 44,
				44, 44, 44);
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		// The frame is 44 larger and shifted by -22 on each axis, so in the item's coordinate
		// space it overhangs 22 pixels on every side: a 200x100 item gets a 244x144 frame at
		// (-22,-22). It starts hidden.
		img.setSize(itemwidth+44, itemheight+44);
		img.setPosition(-22, -22);
		img.setDrawable(drawable);
		img.setVisible(false);
		return img;
	}
	public static Image getNinePatch12(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_12), 44,
				44, 44, 44);
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		img.setDrawable(drawable);
		return img;
	}
	public static NinePatchDrawable getNinePatchDrawable12(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_12), 44,
				44, 44, 44);
		return new NinePatchDrawable(part);
	}
	
	public static Image getNinePatch8(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_8), 44,
				44, 44, 44);
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		img.setDrawable(drawable);
		return img;
	}
	public static NinePatchDrawable getNinePatchDrawable8(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_8), 44,
				44, 44, 44);
		return new NinePatchDrawable(part);
	}
	public static Image getNinePatch8(Page mPage, float itemwidth, float itemheight) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_8), 44,
				44, 44, 44);
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		// Same 22-pixel overhang and hidden start as the sized getNinePatch12.
		img.setSize(itemwidth+44, itemheight+44);
		img.setPosition(-22, -22);
		img.setDrawable(drawable);
		img.setVisible(false);
		return img;
	}
	public static Image getNinePatchInSearch(Page mPage) {
		// The bottom border is 106 pixels, so the lower part of this texture keeps its height
		// instead of stretching.
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_search), 44,
				44, 44, 106);
		
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		img.setDrawable(drawable);
		return img;
	}
	
	public static Image getNinePatchInCategory(Page mPage) {
		// As in the search frame, a taller bottom border of 94 pixels keeps the lower part of the
		// texture unstretched.
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_category), 44,
				44, 44, 94);
		
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		img.setDrawable(drawable);
		return img;
	}
	
	public static Image getNinePatch100(Page mPage, float itemwidth, float itemheight) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_100), 44,
				44, 44, 44);
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		img.setSize(itemwidth+44, itemheight+44);
		img.setPosition(-22, -22);
		img.setDrawable(drawable);
		img.setVisible(false);
		return img;
	}
	public static Image getNinePatch100(Page mPage) {
		// Unlike the sized overload, this uses 32-pixel borders for the same texture.
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_100), 32,
				32, 32, 32);
		NinePatchDrawable drawable = new NinePatchDrawable(part);
		Image img = new Image(mPage);
		img.setDrawable(drawable);
		return img;
	}
	public static NinePatchDrawable getNinePatchDrawable100(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.item_focus_bg_100), 32,
				32, 32, 32);
		return new NinePatchDrawable(part);
	}
	
	public static NinePatchDrawable getkyxbg4(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.kyx_bg_4), 30,
				30, 30, 30);
		return new NinePatchDrawable(part);
	}
	
	public static NinePatchDrawable getkyxbg3(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.kyx_bg_3), 30,
				30, 30, 30);
		return new NinePatchDrawable(part);
	}
	
	public static NinePatchDrawable getkyxbg2(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.kyx_bg_2), 30,
				30, 30, 30);
		return new NinePatchDrawable(part);
	}
	
	public static NinePatchDrawable getkyxbg1(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.kyx_bg_1), 30,
				30, 30, 30);
		return new NinePatchDrawable(part);
	}
	
	public static NinePatchDrawable getNinePatchDefBg1(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.kyx_def_bg1), 40,
				40, 40, 40);
		return new NinePatchDrawable(part);
	}
	public static NinePatchDrawable getDownloadBtnFoucs(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.download_btn_focus_bg), 40,
				40, 40, 40);
		return new NinePatchDrawable(part);
	}
	public static NinePatchDrawable getDetailJianjieFoucs(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.detail_jianjie_focus_bg), 44,
				44, 44, 44);
		return new NinePatchDrawable(part);
	}
	public static NinePatchDrawable getAlbumbg(Page mPage) {
		NinePatch part = new NinePatch(mPage.findTexture(R.drawable.album_item_bg), 30,
				30, 30, 30);
		return new NinePatchDrawable(part);
	}
	public static int calculateProgress(long currentSize, long totalSize, int standar) {
		// The result is the fraction times the scale, truncated. For example, 50 of 200 at scale
		// 300 gives 75. With totalSize 0 (length not known yet) it is 0.
		if (totalSize == 0) {
			return 0;
		}
		// Dividing as double keeps the fraction; long division would make 50/200 equal 0 before
		// scaling.
		return (int) ((currentSize / (double) totalSize) * standar);
	}

	public static int getProgressFromFile(GameItem downItem) {
		// -1 marks unknown progress, when there is no save path or no file on disk yet; otherwise
		// the file length is scaled to EssentialItem.widSeekBar against the item's content length.
		int progress = -1;
		String filePath = downItem.getSavePath();
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				long currentSize = file.length();
				long totalSize = downItem.getContentlength();
				progress = calculateProgress(currentSize, totalSize,
						EssentialItem.widSeekBar);
			}
		}

		return progress;
	}
		public static float getProgressFromAllFile(GameItem item, int seekLenght) {
			float progress =0;
			String filePath = item.getSavePath();
			// An empty or null path yields 0 here, not the -1 that getProgressFromFile uses.
			if (TextUtils.isEmpty(filePath)){
				return progress;
			}
			// The total here comes from getSize, not getContentlength, and File.length gives 0 if
			// the save file does not exist.
			long total=item.getSize();
			File file = new File(filePath);
			long currentSize=file.length();
			// For obb downloads, the lengths of files found in Android/obb/<package>/ and
			// Android/data/<package>/ on external storage are added to the count.
			if (item.getFileType().equalsIgnoreCase("obb")){
				String sdcardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String basePath= sdcardPath + "/Android/";
				String obbPath="obb/"+item.getPackagename()+"/";
				String obbPathAll=basePath+obbPath;
				currentSize+= getPathFileLength(obbPathAll);
				String dataPath="data/"+item.getPackagename()+"/";
				String dataPathAll=basePath+dataPath;
				currentSize+= getPathFileLength(dataPathAll);
			}
			Float p= KyxUtils.progressConvert(currentSize, total);
			// A NaN value from KyxUtils.progressConvert returns 0; otherwise the value is scaled
			// by seekLenght.
			if (p.isNaN()){
				return progress;
			}else {
				return  p*seekLenght;
			}
		}

	/**
	 * 获取指定目录下的所有文件大小
	 */
	private static long getPathFileLength(String path) {
			// Adds up the length of each direct entry only; subfolders are not walked into. A
			// missing directory or a null listing gives 0.
			long size=0;
		File dir = new File(path);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.exists()) {
						size += f.length();
					}
				}
			}
		}
		return size;
	}

	public static void dimissDialog(final Dialog dialog){
		// Posting to the libGDX application thread lets this be called from any thread; a null or
		// already hidden dialog is skipped.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(dialog !=null && dialog.isShown()){
					dialog.dismiss();
				}
			}
		});
	}
	public static Integer calculateCurrentLine(int position){
		// When the loop breaks, count equals position+1, so the result is ceil((position+1)/3), a
		// 1-based row: position 4 gives count 5, so 5/3+1 = 2. Position 0 gives 1 and a negative
		// position gives 0; a position of 99 or more never breaks the loop and returns null.
		int count=0;
		Integer currnetlines = null;
		int LINE_COUNT=3;
		int listNumber=100;
		for (int i = 0; i < listNumber; i++) {
			if (position < i) {
				if (count % LINE_COUNT == 0) {
					currnetlines = count / LINE_COUNT;
				} else {
					currnetlines = count / LINE_COUNT + 1;
				}
				break;
			}
			count++;
		}
		return currnetlines;
	}
	public static int getLeftSelect(Integer currnetlines){
		// The last index of the given row at three per row: row 2 gives 3*2-1 = 5. A null row
		// gives 0.
		int  left_select=0;
		int LINE_COUNT=3;
		if (null != currnetlines) {
			left_select = LINE_COUNT * currnetlines
					- 1;
		}
		return left_select;
	}
	public static int getRightSelect(Integer currnetlines){
		int  right_select=0;
		// The row made 0-based: row 2 gives 1. A null row gives 0.
		if (null != currnetlines) {
			right_select = currnetlines
					- 1;
		}
		return right_select;
	}
	/**
	 * 是否是最底部的一行
	 */
	public static boolean isBottom(int lineCount,int position,int listnumber,boolean isScroll) {
		boolean isBottomLine = false;
		// While scrolling the result is false whatever the position.
		if (isScroll) {
			return isBottomLine;
		}
		// supply is the item count of the last row, or a full row when the count divides evenly.
		// For example, with 3 per row and 10 items, supply is 1 and position 9 counts as bottom.
		int supply = (listnumber % lineCount == 0) ? lineCount
				: listnumber % lineCount;
		if (position >= listnumber - supply) {
			isBottomLine = true;
		} else {
			isBottomLine = false;
		}
		return isBottomLine;
	}
	public static TextureRegion getIconDefault(TextureRegion iconDefaultDrawable,Page mPage){
		// The default icon region is looked up only when no region is passed in; a non-null
		// argument returns null.
		if (iconDefaultDrawable == null) {
			return  mPage.findTextureRegion(R.drawable.kyx_game_icon_default);
		}
		return null;
	}
}
