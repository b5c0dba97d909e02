/*
 * Pairs a file with its content type, and maps between file extensions and MIME types through a
 * fixed enum. Extension lookups need an exact match. MIME lookups match by prefix and take the
 * first constant in declaration order.
 */
package com.gardafen.members.sdk.api;

import java.io.File;

public class ApiUtils {
    public final File file;
    public final String contentType;

    public ApiUtils(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    /**
     * Returns null for unsupported or null types. "image/jpeg" gives "jpg", not "jpeg", because
     * JPG is declared first.
     */
    public static String mimeToExtension(String contentType) {
        FileTypeMapper mapper = FileTypeMapper.fromMimeType(contentType);
        return mapper == null ? null : mapper.value;
    }

    public enum FileTypeMapper {
        JPG("jpg", "image/jpeg"),
        JPEG("jpeg", "image/jpeg"),
        PNG("png", "image/png"),
        GIF("gif", "image/gif"),
        PDF("pdf", "application/pdf"),
        DOC("doc", "application/msword"),
        DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        XLS("xls", "application/vnd.ms-excel"),
        XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        MP3("mp3", "audio/mpeg"),
        MP4("mp4", "video/mp4"),
        WAV("wav", "audio/wav"),
        M4A("m4a", "audio/mp4"),
        AAC("aac", "audio/aac");

        public final String value;
        public final String mimeType;

        FileTypeMapper(String value, String mimeType) {
            this.value = value;
            this.mimeType = mimeType;
        }

        /**
         * getExtension, getValue and getIconPrefix all return the same extension string.
         */
        public String getExtension() {
            return value;
        }

        public String getValue() {
            return value;
        }

        public String getIconPrefix() {
            return value;
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * The match is exact and case-sensitive: "pdf" matches, while "PDF" or ".pdf" returns
         * null.
         */
        public static FileTypeMapper fromExtension(String extension) {
            for (FileTypeMapper mapper : values()) {
                if (mapper.value.equals(extension)) {
                    return mapper;
                }
            }
            return null;
        }

        /**
         * Prefix matching lets parameters through, so "application/pdf; charset=binary" maps to
         * PDF; a null content type matches nothing.
         */
        static FileTypeMapper fromMimeType(String contentType) {
            for (FileTypeMapper mapper : values()) {
                if (contentType != null && contentType.startsWith(mapper.mimeType)) {
                    return mapper;
                }
            }
            return null;
        }

        /**
         * True exactly when the prefix lookup finds a constant.
         */
        public static boolean isSupported(String contentType) {
            return fromMimeType(contentType) != null;
        }
    }
}
