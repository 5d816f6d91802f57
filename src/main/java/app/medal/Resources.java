/*
 * Holds the UI string tables and nine lazily loaded resource packs kept in static fields by slot
 * number 0 to 8. loadImages fills a slot only while it is null, unloadImages frees it and sets it
 * back to null, and releaseResource flushes slots 1, 4 and 6 and keeps the reference. Slot 1 loads
 * and clears sprites together with images, and slot 6 also builds portraitSprite.
 */
package app.medal;

import javax.microedition.lcdui.Image;

import app.STA;
import game.GameplayScreen;
import sprite.SpriteRenderer;
import sprite.pack.Resource;

public class Resources
{
	/**
	 * The string tables below are fixed text looked up by position; some hold empty strings, such
	 * as statLabels at 4, lockedTips at 0 and 4, and pilotNames after 0.
	 */
	public static final String[] rankNames = new String[]
			{
		"\u65b0\u5175", "\u521d\u7ea7\u98de\u884c\u5458", "\u9ad8\u7ea7\u98de\u884c\u5458", "\u822a\u7a7a\u6280\u672f\u5458", 
		"\u5b87\u822a\u5458", "\u7a7a\u6218\u7279\u79cd\u5175", "\u7a7a\u6218\u961f\u957f", "\u7a7a\u6218\u6307\u6325\u5b98", 
		"\u8d85\u65f6\u7a7a\u6218\u5c06", "\u661f\u7403\u7edf\u9886", "\u5b87\u5b99\u6551\u4e16\u4e3b"
			};
	public static final String[] mainMenuItems = new String[]
			{
		"\u65b0\u7684\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", "\u8054\u7f51\u6311\u6218", "QQ\u793e\u533a", 
		"QQ\u6e38\u620f\u4e2d\u5fc3", "\u79ef\u5206\u699c\u5355", "\u6e38\u620f\u8bbe\u7f6e", "\u5e2e\u52a9\u8bf4\u660e",
		"\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"
			};
	public static final String[] statLabels = new String[]
			{
		"\u751f\u547d\u529b", "\u653b\u51fb\u529b", "\u79fb\u52a8\u901f\u5ea6", "\u5fc5\u6740\u6570", "", 
		"\u5f97\u5206\uff1a"
			};
	public static final String[] upgradeTabs = new String[]
			{
		"\u6b66\u5668\u88c5\u5907", "\u751f\u547d\u5f3a\u5316", "\u5fc5\u6740\u5f3a\u5316"
			};
	public static final String[] menuNames = new String[]
			{
		"\u8fd4\u56de\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u5e2e\u52a9\u8bf4\u660e", "QQ\u793e\u533a", "\u56de\u4e3b\u83dc\u5355"
			};
	public static final String[] resultLabels = new String[]
			{
		"\u751f\u547d\u6b8b\u4f59", "\u706d\u654c\u6570\u91cf", "\u8bc4\u4ef7", "\u83b7\u5f97"
			};
	public static final String[] stageActions = new String[]
			{
		"\u51fa\u51fb\u5173\u5361", "\u8fdb\u884c\u6218\u673a\u9009\u62e9", "\u8fdb\u5165\u83b7\u53d6\u65b0\u6b66\u5668", 
		"\u63d0\u5347\u5fc5\u6740\u6570\u91cf\u548c\u9632\u5fa1\u80fd\u529b", "\u67e5\u770b\u6218\u673a\u72b6\u6001", "\u67e5\u770b\u6210\u5c31"
			};
	public static final String[] lockedTips = new String[]
			{
		"", "\u5c1a\u672a\u89e3\u9501", "\u7b2c2\u5173\u540e\u89e3\u9501", "\u7b2c4\u5173\u540e\u89e3\u9501", 
		"", "\u7b2c7\u5173\u540e\u89e3\u9501"
			};
	public static final String[] skillNames = new String[]
			{
		"\u751f\u547d", "\u653b\u51fb", "\u7279\u6280"
			};
	public static final String[] weaponNames = new String[]
			{
		"\u8fde\u53d1\u683c\u6797\u70ae", "\u6563\u5c04\u673a\u67aa", "\u771f\u7a7a\u6da1\u8f6e\u67aa", 
		"\u81ea\u52a8\u8ddf\u8e2a\u5bfc\u5f39", "\u7c92\u5b50\u5149\u7ebf\u70ae"
			};
	/**
	 * Five entries, matching weaponNames position by position.
	 */
	public static final String[] weaponDescriptions = new String[]
			{
		"\u706b\u529b\u8fc5\u731b\u7684\u8fde\u53d1\u91cd\u673a\u67aa", "\u591a\u89d2\u5ea6\u8d85\u5927\u8303\u56f4\u5c04\u51fb", 
		"\u653e\u51fa\u56db\u6563\u98de\u821e\u7684\u771f\u7a7a\u5203\u5c06\u654c\u4eba\u5207\u788e", 
		"\u81ea\u52a8\u611f\u5e94\u654c\u4eba\u5e76\u8fdb\u884c\u8ffd\u8e2a\u8f70\u70b8\u7684\u8d85\u7ea7\u5bfc\u5f39", 
		"\u6bc1\u706d\u4e00\u5207\u7684\u9ad8\u5f3a\u7c92\u5b50\u5149\u675f"
			};
	public static final String[] labels = new String[]
			{
		"\u89e3\u9501\u9700\u8981", "\u5f53\u524d\u6301\u6709"
			};
	public static final String[] discipleTexts = new String[]
			{
		"\u70c8\u706b\u6218\u673a\u66f4\u52a0\u6ce8\u91cd\u653b\u51fb\u6027\u80fd", "\u9ad8\u8fbe\u6218\u673a\u5404\u65b9\u9762\u6027\u80fd\u8f83\u4e3a\u5e73\u8861"
			};
	public static final String[] pilotNames = new String[]
			{
		"\u8389\u4e9a", "", "", "", "", "", "", "", "", ""
			};
	/**
	 * Built when the class is first initialised, from the JAD property read through STA.instance,
	 * so startApp must have set instance before any use of this class; a missing property is
	 * appended by StringBuffer as the text "null".
	 */
	public static final String gameCenterMessage = new StringBuffer()
			.append("\u8bf7\u9000\u51fa\u6e38\u620f\u540e\u81ea\u884c\u8bbf\u95ee")
			.append(STA.instance.getAppProperty("GameCenterUrl")).toString();
	/**
	 * Twelve labels, read only through text with an index from 0 to 11.
	 */
	private static String[] buttonLabels = new String[]
			{
		"\u662f", "\u5426", "\u786e\u5b9a", "\u8fd4\u56de", "\u8df3\u8fc7", "\u6210\u5c31", "\u786e\u8ba4", "\u83dc\u5355", 
		"\u88c5\u5907", "\u51fa\u51fb", "\u89e3\u9501", "\u5f3a\u5316"
			};
	public static Resource soundRes;
	public static Resource images;
	private static Resource bgRes;
	public static Resource settingRes;
	public static Resource menuSheet;
	public static Resource resultSheet;
	public static Resource roleRes;
	public static Resource failRes;
	public static Resource loadingSheet;
	public static Image cachedImage;
	// Enemy's name for images, set together with it
	public static Resource sprites;
	// the pilot portraits of the dialogs: frame n is image n of the role pack
	public static SpriteRenderer portraitSprite;

	public static String text(int index)
	{
		return buttonLabels[index];
	}

	/**
	 * A negative index draws background 1 and takes GameplayScreen.bgImage; otherwise the
	 * background pack is loaded just long enough to take frame index, and it is unloaded
	 * afterwards even if it was loaded before the call.
	 */
	public static void selectBackground(int index)
	{
		if(index < 0)
		{
			GameplayScreen.drawBackground(1, false);
			cachedImage = GameplayScreen.bgImage;
			return;
		}
		loadImages(2);
		cachedImage = bgRes.getFrame(index);
		unloadImages(2);
	}

	/**
	 * Does nothing when the slot's field is already set or the slot is outside 0 to 8. Slots: 0
	 * ui_sound, 1 ui_pub, 2 ui_bg, 3 ui_setting, 4 ui_base, 5 ui_end, 6 role, 7 ui_fail, 8
	 * ui_load.
	 */
	public static void loadImages(int index)
	{
		switch(index)
		{
		case 0:
			if(soundRes == null)
			{
				soundRes = Resource.load("ui_sound", -1);
				return;
			}
			break;
		case 1:
			if(images == null)
			{
				images = Resource.load("ui_pub", 42);
				sprites = images;
				return;
			}
			break;
		case 2:
			if(bgRes == null)
			{
				bgRes = Resource.load("ui_bg", 1);
				return;
			}
			break;
		case 3:
			if(settingRes == null)
			{
				settingRes = Resource.load("ui_setting", -1);
				return;
			}
			break;
		case 4:
			if(menuSheet == null)
			{
				menuSheet = Resource.load("ui_base", 18);
				return;
			}
			break;
		case 5:
			if(resultSheet == null)
			{
				resultSheet = Resource.load("ui_end", -1);
				return;
			}
			break;
		case 6:
			if(roleRes == null)
			{
				roleRes = Resource.load("role", 1);
				// portraitSprite is made only when the role pack is loaded into an empty slot.
				portraitSprite = new SpriteRenderer(roleRes);
				return;
			}
			break;
		case 7:
			if(failRes == null)
			{
				failRes = Resource.load("ui_fail", -1);
				return;
			}
			break;
		case 8:
			if(loadingSheet == null)
			{
				loadingSheet = Resource.load("ui_load", -1);
				return;
			}
			break;
		}
	}

	/**
	 * Flushes the pack for slots 1, 4 and 6 but keeps the field set, so a later loadImages for
	 * that slot does not reload it; other slots are ignored.
	 */
	public static void releaseResource(int index)
	{
		switch(index)
		{
		case 1:
			if(images != null)
			{
				images.flush();
				return;
			}
			break;
		case 4:
			if(menuSheet != null)
			{
				menuSheet.flush();
				return;
			}
			break;
		case 6:
			if(roleRes != null)
			{
				roleRes.flush();
				return;
			}
			break;
		}
	}

	/**
	 * Slots 0 to 5 call release(true) and slots 6 to 8 call flush before the field is cleared, so
	 * the next loadImages loads the pack again.
	 */
	public static void unloadImages(int index)
	{
		switch(index)
		{
		case 0:
			if(soundRes != null)
			{
				soundRes.release(true);
				soundRes = null;
				return;
			}
			break;
		case 1:
			if(images != null)
			{
				images.release(true);
				images = null;
				sprites = null;
				return;
			}
			break;
		case 2:
			if(bgRes != null)
			{
				bgRes.release(true);
				bgRes = null;
				return;
			}
			break;
		case 3:
			if(settingRes != null)
			{
				settingRes.release(true);
				settingRes = null;
				return;
			}
			break;
		case 4:
			if(menuSheet != null)
			{
				menuSheet.release(true);
				menuSheet = null;
				return;
			}
			break;
		case 5:
			if(resultSheet != null)
			{
				resultSheet.release(true);
				resultSheet = null;
				return;
			}
			break;
		case 6:
			if(roleRes != null)
			{
				roleRes.flush();
				// Only roleRes is cleared; portraitSprite keeps the renderer built from it.
				roleRes = null;
				return;
			}
			break;
		case 7:
			if(failRes != null)
			{
				failRes.flush();
				failRes = null;
				return;
			}
			break;
		case 8:
			if(loadingSheet != null)
			{
				loadingSheet.flush();
				loadingSheet = null;
				return;
			}
			break;
		}
	}
}
