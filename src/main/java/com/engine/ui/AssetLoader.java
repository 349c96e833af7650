package com.engine.ui;

import com.engine.sprite.Sprite;
import com.engine.sprite.data.Hud;
import com.engine.sprite.data.ResourceReader;

/**
 * Shared UI frames and sprites kept in static arrays. These arrays stay null until getInstance has
 * run once.
 */
public final class AssetLoader
{
	static AssetLoader instance = null;

	public static ResourceReader[] frames = null;

	public static Hud[] panels = new Hud[7];
	public static Sprite[] sprites;
	
	public static int offsetX ;

	public static int offsetY ;

	

	private AssetLoader() {
		frames = new ResourceReader[50];
		sprites = new Sprite[50];
		offsetX = -200;
		offsetY = -20;
	}
	
	public static AssetLoader getInstance() {
		if (instance == null) {
			instance = new AssetLoader();
		}
		return instance;
	}
	/**
	 * Both loaders fill frames and sprites in place. This one reads "uires.bin", while loadSprites
	 * names no file.
	 */
	public static void loadResources( int[] resources ) 
	{
		ResourceReader.readFile( "uires.bin", resources, AssetLoader.frames,
				AssetLoader.sprites );
	}
	public static void loadSprites( int[] resources ) 
	{
		ResourceReader.read(  resources, AssetLoader.frames,
				AssetLoader.sprites );
	}
	

}
