package com.engine.ui;

import com.engine.sprite.Sprite;
import com.engine.sprite.anim.Hud;
import com.engine.sprite.anim.ResourceReader;

/**
 * Shared UI animations and sprites kept in static arrays. These arrays stay null until getInstance has
 * run once.
 */
public final class AssetLoader
{
	static AssetLoader instance = null;

	public static ResourceReader[] animations = null;

	public static Hud[] panels = new Hud[7];
	public static Sprite[] sprites;
	
	public static int offsetX ;

	public static int offsetY ;

	

	private AssetLoader() {
		animations = new ResourceReader[50];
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
	 * Both work on animations and sprites in place: loadResources reads the listed groups from
	 * "uires.bin", and unload drops them again.
	 */
	public static void loadResources( int[] resources ) 
	{
		ResourceReader.readFile( "uires.bin", resources, AssetLoader.animations,
				AssetLoader.sprites );
	}
	public static void unload( int[] resources ) 
	{
		ResourceReader.prepare(  resources, AssetLoader.animations,
				AssetLoader.sprites );
	}
	

}
