/*
 * Writes test asset files as bytes, packs them into a temporary zip under an assets folder, and
 * points DisplaySurface.resources at a Resources built on that zip, so the game's own readers load
 * them. restore puts back the resources found at the first install and clears the tables those
 * readers cache. Tests write through out and pass toByteArray to install.
 */
package com.engine.sprite;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.data.GameDataLoader;
import app.display.DisplaySurface;

import com.engine.render.map.MapLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data: builds asset files with DataOutputStream and serves them to the game's readers as
 * the assets of DisplaySurface.resources.
 */
public final class AssetFiles {

	/**
	 * Set only at the first install, so later installs do not overwrite the app's resources with a
	 * test one.
	 */
	private static Resources appResources;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public final DataOutputStream out = new DataOutputStream(bytes);

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	/** Serves the files (name, bytes, name, bytes ...) as the only assets. */
	public static void install(Object... files) throws Exception {
		// Each install writes a new temporary file, deleted when the JVM exits.
		File apk = File.createTempFile("assets", ".apk");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		for (int i = 0; i < files.length; i += 2) {
			// AssetManager looks for assets under the assets/ folder of the path it is given.
			zip.putNextEntry(new ZipEntry("assets/" + files[i]));
			zip.write((byte[]) files[i + 1]);
			zip.closeEntry();
		}
		zip.close();
		if (appResources == null) {
			appResources = DisplaySurface.resources;
		}
		// AssetManager's constructor and addAssetPath are hidden from apps, so both are reached
		// through reflection.
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		DisplaySurface.resources = new Resources(assets, new DisplayMetrics(), new Configuration());
	}

	/**
	 * Gives the later tests of the run the app's own assets back and drops the tables read from
	 * the test files, which loadConfig would otherwise keep at their test sizes.
	 */
	public static void restore() {
		DisplaySurface.resources = appResources;
		GameDataLoader.animations = null;
		GameDataLoader.images = null;
		MapLoader.sprites = null;
	}

	/** An offset table as the readers expect it: count, then count + 1 ints. */
	public static void writeOffsets(DataOutputStream out, int... offsets) throws IOException {
		// For offsets 0, 9 and 33 this writes the count 2, then the three ints; the last int marks
		// the end of the last entry.
		out.writeShort(offsets.length - 1);
		for (int offset : offsets) {
			out.writeInt(offset);
		}
	}
}
