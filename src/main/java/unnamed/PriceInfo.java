/*
 * Plain holder for one price offer: a number to send to, a notification text, a description and a
 * price.
 */
package unnamed;

public final class PriceInfo {
    private String price;
    private String notify;
    private String number;
    private String description;

    /**
     * price has no getter; only toString reads it.
     */
    public void setPrice(String s)
    {
        price = s;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getNotify()
    {
        return notify;
    }

    public void setNotify(String i)
    {
        notify = i;
    }

    public String toString()
    {
        return "[Price number = " + number + "; price = " + price + "; Notify = " + notify + "]";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
