/*
 * Describes a photo for upload: where it is, its title and uuid, a Uri, size and file-name
 * details. It can also hold the image as JPEG bytes. setImage compresses a Bitmap and getImage
 * decodes a new Bitmap on each call. The file type is resolved from an explicit extension first,
 * then from the Uri's file name, and ImageUploadRequestBody reads the content type and size from
 * here.
 */
package com.gardafen.members.sdk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.gardafen.members.sdk.api.ApiUtils;

import java.io.ByteArrayOutputStream;

import app.ui.PhotoPicker;

@Instrumented
public final class Photo {

	private byte[] image;
	public String url;
	public String type;
	public String pathTo;
	public String title;
	public String uuid;
	public String base64;
	public Uri uri;
	public ApiUtils.FileTypeMapper fileExtension;
	public long fileSize = 0L;
	public int base64hashCode;
	public String uploadFilename = "";

	public Photo(String pathTo, String title, String uuid) {
		this.pathTo = pathTo;
		this.title = title;
		this.uuid = uuid;
	}

	/**
	 * Quality 100 is the highest JPEG quality setting. A null bitmap yields null, which then
	 * clears the stored bytes.
	 */
	public byte[] compressImage(Bitmap image) {
		if (image == null) return null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Null or zero-length input returns null. Otherwise every call decodes a fresh Bitmap from the
	 * stored bytes.
	 */
	public Bitmap decompressImage(byte[] image) {
		if (image == null || image.length == 0) return null;
		return BitmapFactoryInstrumentation.decodeByteArray(image, 0, image.length);
	}

	public void setImage(Bitmap image) {
		this.image = compressImage(image);
	}

	public Bitmap getImage() {
		return decompressImage(image);
	}

	/**
	 * Uses a case-sensitive exact match against each mapper's extension, and falls back to JPG
	 * when none matches.
	 */
	public static ApiUtils.FileTypeMapper getExtensionFromString(String name) {
		for (ApiUtils.FileTypeMapper f: ApiUtils.FileTypeMapper.values()) {
			if (f.getExtension().equals(name)) return f;
		}
	    return ApiUtils.FileTypeMapper.JPG;
	}

	/**
	 * Package-private and used for the upload body's MediaType.
	 */
	String getContentType(Context context) {
		ApiUtils.FileTypeMapper ext = getFileExtension(context);
		// PNGs are sent with the JPG content type
		if (ext.equals(ApiUtils.FileTypeMapper.PNG)) ext = ApiUtils.FileTypeMapper.JPG;
		return ext.getMimeType();
	}

	/**
	 * The order of precedence is the explicit fileExtension, then the suffix of the Uri's file
	 * name, then JPEG. For "scan.pdf" the suffix is "pdf". A name with no dot gives lastIndexOf
	 * -1, plus 1 is 0, so the whole name is matched.
	 */
	public ApiUtils.FileTypeMapper getFileExtension(Context context){
		if (fileExtension != null) {
			return fileExtension;
		}
		if (uri != null) {
			String filename = PhotoPicker.getFileName(context, uri);
			String ext = filename.substring(filename.lastIndexOf(".") + 1);
			return getExtensionFromString(ext);
		}
		return ApiUtils.FileTypeMapper.JPEG;
	}

	/**
	 * "receipt.jpg" gives "receipt". ".profile" has its dot at position 0, which fails pos > 0, so
	 * it is returned whole. An empty or null uploadFilename gives null.
	 */
	public String getFileNameWithoutExtension(){
		if (!TextUtils.isEmpty(uploadFilename)) {
			int pos = uploadFilename.lastIndexOf(".");
			if (pos > 0) {
				return uploadFilename.substring(0, pos);
			}
			return uploadFilename;
		}

		return null;
	}
}
