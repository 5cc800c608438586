package unnamed;

/**
 * One support category (parentId "0" for a top-level one); its title is what the title rows show.
 */
public class Category {

	public String id;
	public String parentId;
	public String sort;
	public String text;
	public String textEn;
	public String title;
	public String titleEn;

}
