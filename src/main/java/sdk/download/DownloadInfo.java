package sdk.download;

/**
 * The progress of one download, as its notification shows it.
 */
public class DownloadInfo {
	public int id;
	public String title;
	public String icon;
	public long totalSize;
	public long downloadedSize;
	public boolean firstNotify = true;
}
