package net.selvarel;

/** Media type of a file judged by its extension. */
public final class MimeTypes {

    private MimeTypes() {
    }

    public static String getMimeType(String path) {
        // Compared exactly with the lower-case extensions below; any other extension ends in
        // octet-stream.
        String ext = StringUtils2.getExtension(path);
        if ("gif".equals(ext) || "png".equals(ext) || "webp".equals(ext)) {
            return "image/" + ext;
        }
        if ("jpg".equals(ext) || "jpeg".equals(ext)) {
            return "image/jpeg";
        }
        // The commit paths treat every movie the keyboard writes as "video/mpeg".
        if ("mp4".equals(ext) || "mpeg".equals(ext) || "mpg".equals(ext) || "3gp".equals(ext)) {
            return "video/mpeg";
        }
        return "application/octet-stream";
    }

    /** True when the file's type is mimeType, or falls under a "type/*" pattern. */
    public static boolean matchesMimeType(String path, String mimeType) {
        String type = getMimeType(path);
        return mimeType.endsWith("/*") ? type.startsWith(mimeType.substring(0, mimeType.length() - 1))
                : type.equals(mimeType);
    }
}
