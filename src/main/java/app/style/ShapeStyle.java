/*
 * Holds a mutable set of shape display properties: plain getters and setters over numeric
 * transform, size, depth and alpha values plus four text fields, with no validation, derived
 * values or side effects. Setters accept any value, including negatives, NaN and null strings, and
 * each getter returns exactly what was last stored. The enabled flag has a setter but no getter in
 * this class, so it is written here but never read back through this type.
 */
package app.style;

import strings.StringTable;

public class ShapeStyle
{
    /**
     * Scale and zoom factors default to 1.0, while the skews, translations, size, depth and alpha
     * default to 0.0. A fresh instance therefore reports unit scaling with no offset until a
     * setter is called.
     */
    private boolean enabled = false;
    private double scaleX = 1.0;
    private double skewX = 0.0;
    private double scaleY = 1.0;
    private double translateX = 0.0;
    private double translateY = 0.0;
    private double zoom = 1.0;
    private double skewY = 0.0;
    private String label;
    /**
     * Alpha starts at 0.0, not 1.0 like the scale factors.
     */
    private double alpha = 0.0;
    private String subtitle;
    private double height = 0.0;
    private String title;
    private double width = 0.0;
    private String color;
    private double depth = 0.0;

    public ShapeStyle()
    {
    	// All four text fields start as the same string from StringTable.get(903), so none of them
    	// is null unless a setter later stores null.
    	String EMPTY = StringTable.get(903);
    	
        label = EMPTY;
        title = EMPTY;
        subtitle = EMPTY;
        color = EMPTY;
    }

    public void setDepth(double depth)
    {
        this.depth = depth;
    }

    public void setTranslateX(double translateX)
    {
        this.translateX = translateX;
    }

    public void setScaleX(double scaleX)
    {
        this.scaleX = scaleX;
    }

    public void setSkewX(double skewX)
    {
        this.skewX = skewX;
    }

    public void setScaleY(double scaleY)
    {
        this.scaleY = scaleY;
    }

    public double getTranslateY()
    {
        return translateY;
    }

    public double getZoom()
    {
        return zoom;
    }

    public double getSkewY()
    {
        return skewY;
    }

    public String getLabel()
    {
        return label;
    }

    public double getAlpha()
    {
        return alpha;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public double getHeight()
    {
        return height;
    }

    public String getTitle()
    {
        return title;
    }

    public double getWidth()
    {
        return width;
    }

    public String getColor()
    {
        return color;
    }

    public double getDepth()
    {
        return depth;
    }

    public double getTranslateX()
    {
        return translateX;
    }

    public double getScaleX()
    {
        return scaleX;
    }

    public double getSkewX()
    {
        return skewX;
    }

    public double getScaleY()
    {
        return scaleY;
    }

    public void setTranslateY(double translateY)
    {
        this.translateY = translateY;
    }

    public void setZoom(double zoom)
    {
        this.zoom = zoom;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setSkewY(double skewY)
    {
        this.skewY = skewY;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setAlpha(double alpha)
    {
        this.alpha = alpha;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setHeight(double height)
    {
        this.height = height;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public void setColor(String color)
    {
        this.color = color;
    }
}
