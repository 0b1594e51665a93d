package com.elrorio.util.gui.elements;

import javax.swing.table.TableModel;

public interface OrderedTable$Model extends TableModel {

    void rowUp(int index);

    void rowDown(int index);
}
