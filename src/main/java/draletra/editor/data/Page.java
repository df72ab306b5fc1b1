/*
 * Holds the data of one page exactly as given to its constructor: an image resource, a text, a
 * link flag and a button type, with read-only getters.
 */
package draletra.editor.data;

public class Page {
	private int image;
	private String text;
	private boolean link;
	private int btType;

	public Page(int image, String text, boolean link, int btType) {
		this.image = image;
		this.text = text;
		this.link = link;
		this.btType = btType;
	}

	public int getImage() { return image; }
	public String getText() { return text; }
	public boolean getLink() { return link; }
	public int getBtType() { return btType; }
}
