package com.weather.pangea.geom;

import android.graphics.Point;

import com.weather.pangea.internal.Preconditions;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A rectangle of tiles at one zoom, as made by {@link Tile#tilesInBounds}. Columns run eastward
 * from the first column and wrap past the last column of the zoom to column 0.
 */
public class TileGrid implements Iterable<Tile> {

    private final int zoom;
    private final int firstColumn;
    private final int width;
    private final int firstRow;
    private final int height;

    TileGrid(int zoom, int firstColumn, int width, int firstRow, int height) {
        this.zoom = zoom;
        this.firstColumn = firstColumn;
        this.width = width;
        this.firstRow = firstRow;
        this.height = height;
    }

    /**
     * @return the number of columns
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the number of rows
     */
    public int getHeight() {
        return height;
    }

    public int size() {
        return width * height;
    }

    public boolean contains(Tile tile) {
        return tile.getZoom() == zoom && getColumn(tile) < width
                && tile.getY() >= firstRow && tile.getY() < firstRow + height;
    }

    /**
     * @return the column (x) and row (y) of the tile within this grid
     * @throws IllegalArgumentException if the grid does not hold the tile
     */
    public Point getPosition(Tile tile) {
        Preconditions.checkArgument(contains(tile), "tile %s is not in the grid", tile);
        return new Point(getColumn(tile), tile.getY() - firstRow);
    }

    /**
     * @return the area the grid's tiles cover; for a grid that wraps, the east edge lies west of
     *     the west edge
     */
    public LatLngBounds getBounds() {
        Tile northWest = Tile.fromCoordinates(firstColumn, firstRow, zoom);
        Tile southEast = Tile.fromCoordinates((firstColumn + width - 1) % (1 << zoom), firstRow + height - 1, zoom);
        return new LatLngBounds(
                new LatLng(southEast.getBounds().getSouthWest().getLatitude(), northWest.getBounds().getSouthWest().getLongitude()),
                new LatLng(northWest.getBounds().getNorthEast().getLatitude(), southEast.getBounds().getNorthEast().getLongitude()));
    }

    private int getColumn(Tile tile) {
        return Math.floorMod(tile.getX() - firstColumn, 1 << zoom);
    }

    /**
     * Tiles are given row by row, north to south, each row west to east.
     */
    @Override
    public Iterator<Tile> iterator() {
        return new Iterator<Tile>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public Tile next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int column = index % width;
                int row = index / width;
                index++;
                return Tile.fromCoordinates((firstColumn + column) % (1 << zoom), firstRow + row, zoom);
            }
        };
    }
}
