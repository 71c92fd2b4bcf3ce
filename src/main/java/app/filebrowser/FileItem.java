/*
 * Holds one list row for a file entry: a title, a subtitle, an optional label and a hidden flag,
 * and it is Serializable. Identity rests on the numeric id alone, so two items with the same id
 * are equal and hash alike whatever their text. toString yields the title for display.
 */
package app.filebrowser;

import java.io.Serializable;
import java.util.Objects;

public class FileItem implements Serializable {
	private boolean hidden = false;
	private int id;
	private String title;
	private String subtitle;
	private String label;

	public FileItem(int id, String title, String subtitle) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileItem other = (FileItem) obj;
        return this.id == other.id;
    }

	@Override
	public int hashCode() {
		return Objects.hash(this.id);
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getLabel() {
		return label;
	}

	public boolean getHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
