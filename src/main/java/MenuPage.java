import javax.microedition.lcdui.Graphics;

/**
 * One screen of the menu: its items, drawn in the order of their layers, and the ids by which
 * MainMenu finds them. Every id indexes items; an id that a page never sets is 0, its first item,
 * so every setter here is harmless on any item.
 */
public final class MenuPage {
    public int labelId, valueId;
    public int[] keys;
    public int[] textIds, rowIds, visibleIds, pickIds, charSlotIds, trackIconIds;
    public int cursorId, scrollId, infoTextId, timeTextId, dateTextId, slotTextId;
    public int upArrowId, downArrowId, leftArrowId, rightArrowId;
    public int selected, savedSelected, savedPageId;
    public ImageLayer[] items = new ImageLayer[0];

    /**
     * Item ids in drawing order: by layer, and in the order they were added within a layer.
     */
    private int[] order = new int[0];
    /**
     * The items that update animates.
     */
    private int[] animated = new int[0];

    public final int addTextItem(GameEngine game, String text, int font, int x, int y, int w, int h, int anchor) {
        return addTextItemLayered(game, text, font, x, y, w, h, anchor, 100);
    }

    public final int addTextItemLayered(GameEngine game, String text, int font, int x, int y, int w, int h, int anchor, int layer) {
        ImageLayer item = new ImageLayer(game, null, x, y);
        item.setText(text);
        item.setFont(font);
        item.w = w;
        item.h = h;
        item.anchor = anchor;
        return add(item, layer);
    }

    public final int addImageItem(GameEngine game, int entry, int x, int y, int w, int h, int anchor, int layer) {
        ImageLayer item = new ImageLayer(game, game.loadImage(entry), x, y);
        item.w = w;
        item.h = h;
        item.anchor = anchor;
        return add(item, layer);
    }

    /**
     * Adds an item and returns its id.
     */
    final int add(ImageLayer item, int layer) {
        item.layer = layer;
        int id = items.length;
        ImageLayer[] grown = new ImageLayer[id + 1];
        System.arraycopy(items, 0, grown, 0, id);
        grown[id] = item;
        items = grown;
        int position = 0;
        while (position < id && items[order[position]].layer <= layer) {
            position++;
        }
        int[] sorted = new int[id + 1];
        System.arraycopy(order, 0, sorted, 0, position);
        sorted[position] = id;
        System.arraycopy(order, position, sorted, position + 1, id - position);
        order = sorted;
        return id;
    }

    public final void setText(int id, String s) {
        items[id].setText(s);
    }

    public final void setVisible(int id, boolean visible) {
        items[id].setShown(visible);
    }

    public final void setX(int id, int x) {
        items[id].x = x;
    }

    public final void setRowY(int id, int y) {
        items[id].y = y;
    }

    /**
     * Moves the lines of a text item up by the negative offset, within its box.
     */
    public final void setPos(int id, int offset) {
        items[id].offset = offset;
    }

    public final void setTextBlock(int id, int rowId) {
        items[id].setRow(rowId);
    }

    public final void setItemWidth(int id, int w) {
        items[id].w = w;
    }

    public final void setItemHeight(int id, int h) {
        items[id].h = h;
    }

    public final void registerItem(int id) {
        int[] grown = new int[animated.length + 1];
        System.arraycopy(animated, 0, grown, 0, animated.length);
        grown[animated.length] = id;
        animated = grown;
    }

    /**
     * Advances the animation of every registered item one frame.
     */
    public final void update() {
        for (int index = 0; index < animated.length; index++) {
            items[animated[index]].update();
        }
    }

    public final void paint(Graphics g) {
        for (int index = 0; index < order.length; index++) {
            items[order[index]].paint(g);
        }
    }
}
