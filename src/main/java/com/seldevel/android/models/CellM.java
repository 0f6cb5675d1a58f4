package com.seldevel.android.models;

import java.util.ArrayList;

/**
 * One cell of the home page or of a landing page, built by hand from the JSON of the home call
 * (wsApi.getCellDetails, DynamicRowsHelper). A home cell keeps its landing page cells both as raw
 * JSON text and as parsed cells.
 */
public class CellM {

    private String name;
    private boolean banner;
    private String cellType;
    private String cellPicture;
    private String link;
    private ProductOverviewFilter filters;
    private String description;
    private String style;
    private String widgetId;
    private String productsOverviewLink;
    private boolean redirectProducts;
    private String landingPageCell;
    private ArrayList<CellM> landingPageCells = new ArrayList<>();

    //region name, link, picture
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCellPicture() {
        return cellPicture;
    }

    public void setCellPicture(String cellPicture) {
        this.cellPicture = cellPicture;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setFilters(ProductOverviewFilter filters) {
        this.filters = filters;
    }
    //endregion

    //region row texts
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }
    //endregion

    //region direct products link
    public String getProductsOverviewLink() {
        return productsOverviewLink;
    }

    public void setProductsOverviewLink(String productsOverviewLink) {
        this.productsOverviewLink = productsOverviewLink;
    }

    public boolean isRedirectProducts() {
        return redirectProducts;
    }

    public void setRedirectProducts(boolean redirectProducts) {
        this.redirectProducts = redirectProducts;
    }
    //endregion

    //region landing page
    public String getLandingPageCell() {
        return landingPageCell;
    }

    public void setLandingPageCell(String landingPageCell) {
        this.landingPageCell = landingPageCell;
    }

    public ArrayList<CellM> getLandingPageCells() {
        return landingPageCells;
    }

    public void setLandingPageCells(ArrayList<CellM> landingPageCells) {
        this.landingPageCells = landingPageCells;
    }
    //endregion
}
