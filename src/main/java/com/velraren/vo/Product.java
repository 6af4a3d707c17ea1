/*
 * Models a product as deserialized by Jackson from JSON whose keys match the underscore-style
 * property names, and supplies static comparators for sorting product lists by name, price, rank
 * or stock. Getters and setters only copy fields; no field is validated or derived from another.
 * The comparators read fields directly or through getters and hold no state, so one shared
 * instance serves every sort. Unknown JSON keys are skipped, and absent keys leave objects null
 * and numbers at zero.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private double price;

    /**
     * price_half is stored independently of price; nothing here derives one from the other, and no
     * comparator reads it.
     */
    private double price_half;

    private double quantity;

    private String image;

    private String name;

    private boolean custom;

    private int in_stock;

    private int favourite;

    /**
     * attributes holds a list and attribute a single AttributeVO; they are set separately and
     * nothing here checks that attribute is one of attributes.
     */
    private List<AttributeVO> attributes;

    private String grocery_id;

    private AttributeVO attribute;

    private String description;

    /**
     * min_weight and max_weight are plain doubles with no check that min is at most max; both read
     * 0.0 when absent.
     */
    private double min_weight;

    private double max_weight;

    /**
     * cleaning_modes and cleaning_mode follow the same pattern as attributes and attribute: a list
     * and a single value, set independently.
     */
    private List<AttributeVO> cleaning_modes;

    private AttributeVO cleaning_mode;

    private String quantity_type;

    /**
     * Has no accessor; Jackson fills it from the "rank" key and only the rank comparators read it.
     */
    @JsonProperty("rank")
    private int rank;

    private String grocery_name;

    /**
     * Three image sources coexist: images with its full and thumbnail URLs, the image string and
     * image_url; each has its own accessor and none falls back to another.
     */
    private ImageVO images;

    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public ImageVO getImages() {
        return images;
    }

    public void setImages(ImageVO images) {
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public int getIn_stock() {
        return in_stock;
    }

    public void setIn_stock(int in_stock) {
        this.in_stock = in_stock;
    }

    public List<AttributeVO> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributeVO> attributes) {
        this.attributes = attributes;
    }

    public String getGrocery_id() {
        return grocery_id;
    }

    public void setGrocery_id(String grocery_id) {
        this.grocery_id = grocery_id;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public AttributeVO getAttribute() {
        return attribute;
    }

    public void setAttribute(AttributeVO attribute) {
        this.attribute = attribute;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice_half() {
        return price_half;
    }

    public void setPrice_half(double price_half) {
        this.price_half = price_half;
    }

    public double getMin_weight() {
        return min_weight;
    }

    public void setMin_weight(double min_weight) {
        this.min_weight = min_weight;
    }

    public double getMax_weight() {
        return max_weight;
    }

    public void setMax_weight(double max_weight) {
        this.max_weight = max_weight;
    }

    public List<AttributeVO> getCleaning_modes() {
        return cleaning_modes;
    }

    public void setCleaning_modes(List<AttributeVO> cleaning_modes) {
        this.cleaning_modes = cleaning_modes;
    }

    public AttributeVO getCleaning_mode() {
        return cleaning_mode;
    }

    public void setCleaning_mode(AttributeVO cleaning_mode) {
        this.cleaning_mode = cleaning_mode;
    }

    public String getQuantity_type() {
        return quantity_type;
    }

    public void setQuantity_type(String quantity_type) {
        this.quantity_type = quantity_type;
    }

    /**
     * Compares names after upper-casing both in the default locale, so case is ignored: "apple"
     * against "Banana" gives "APPLE" before "BANANA", whereas the raw strings would put "Banana"
     * first. A null name throws NullPointerException.
     */
    public static Comparator<Product> nameComparator = new Comparator<Product>() {

        public int compare(Product p1, Product p2) {

            String name1 = p1.getName().toUpperCase();
            String name2 = p2.getName().toUpperCase();

            //ascending order
            return name1.compareTo(name2);
        }

    };

    /**
     * Ascending by price; equal prices compare equal.
     */
    public static Comparator<Product> priceAscComparator = new Comparator<Product>() {

        // Double.compare orders by value, e.g. 20.5 before 49.0, and gives a total order even for
        // NaN, which sorts after every other price.
        public int compare(Product p1, Product p2) {
            return Double.compare(p1.getPrice(), p2.getPrice());
        }

    };

    /**
     * Descending by rank; equal ranks compare equal.
     */
    public static Comparator<Product> rankDscComparator = new Comparator<Product>() {
        public int compare(Product p1, Product p2) {
            // Swapping the arguments reverses the order, so rank 9 sorts before rank 3;
            // Integer.compare avoids the overflow that subtracting ranks could cause.
            return Integer.compare(p2.rank, p1.rank);
        }

    };

    /**
     * Ascending by rank, via boxed float copies that are unboxed for each comparison. Ints beyond
     * 2^24 can round to the same float, so ranks 16777216 and 16777217 compare equal here.
     */
    public static Comparator<Product> rankAscComparator = new Comparator<Product>() {
        public int compare(Product p1, Product p2) {
            Float rank1 = (float) p1.rank;
            Float rank2 = (float) p2.rank;
            if(rank1 > rank2){
                return 1;
            } else if(rank1 < rank2){
                return -1;
            }else{
                return 0;
            }
        }

    };

    /**
     * Descending by price; equal prices compare equal.
     */
    public static Comparator<Product> priceDscComparator = new Comparator<Product>() {
        public int compare(Product p1, Product p2) {
            return Double.compare(p2.getPrice(), p1.getPrice());
        }

    };
    /**
     * Ascending by in_stock; equal stock values compare equal.
     */
    public static Comparator<Product> stockAscComparator = new Comparator<Product>() {

        public int compare(Product p1, Product p2) {
            // Integer.compare gives -1, 0 or 1 without subtracting, so extreme stock values cannot
            // overflow the result.
            return Integer.compare(p1.getIn_stock(), p2.getIn_stock());
        }

    };

    /**
     * Descending by in_stock: stock 5 against stock 2 returns -1, so 5 comes first. The float
     * conversion follows rankAscComparator, with the same rounding for values beyond 2^24.
     */
    public static Comparator<Product> stockDscComparator = new Comparator<Product>() {
        public int compare(Product p1, Product p2) {
            Float stock1 = (float) p1.getIn_stock();
            Float stock2 = (float) p2.getIn_stock();
            if (stock1 > stock2) {
                return -1;
            } else if (stock1 < stock2) {
                return 1;
            } else {
                return 0;
            }
        }

    };

    public String getGrocery_name() {
        return grocery_name;
    }

    public void setGrocery_name(String grocery_name) {
        this.grocery_name = grocery_name;
    }
}
