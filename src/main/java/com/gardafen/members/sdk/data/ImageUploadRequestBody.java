/*
 * An OkHttp request body that streams a Photo's bytes to the network. The content type and length
 * come from the Photo. writeTo reads the photo stream in chunks of at most 1024 bytes and reports
 * the running total to the listener after each chunk.
 */
package com.gardafen.members.sdk.data;

import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import app.ui.AttachmentDialogs;
import okhttp3.internal.Util;

public final class ImageUploadRequestBody extends RequestBody {
	public interface ProgressListener {
		void transferred(long bytesWritten);
	}

	private static final int BUFFER_SIZE = 1024;
	private final ProgressListener listener;
	private Photo photo;
	private Context context;

	public ImageUploadRequestBody(Context context, Photo photo, ImageUploadRequestBody.ProgressListener listener) {
		this.context = context;
		this.photo = photo;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return MediaType.get(photo.getContentType(context));
	}

	@Override
	public long contentLength() {
		// This sends whatever photo.fileSize holds, which is 0L until something sets it.
		return photo.fileSize;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;

		try {
			source = Okio.source(AttachmentDialogs.openPhotoStream(context, photo));
			long total = 0L;

			// Each pass reads up to 1024 bytes into the sink's buffer, adds the count, flushes,
			// and then passes the cumulative total to the listener. For example, a 2500-byte
			// stream reports 1024, 2048 and 2500, and the final read of -1 ends the loop without a
			// callback. The listener must be non-null.
			for (long read; (read = source.read(sink.getBuffer(), BUFFER_SIZE)) != -1L; this.listener.transferred(total)) {
				total += read;
				sink.flush();
			}
		} finally {
			// If opening the stream throws, source is still null here, and closeQuietly accepts
			// null.
			Util.closeQuietly(source);
		}
	}
}
