/*
 * Prints a single component through the Java printing API on one page, shrinking it to fit but
 * never enlarging it. The static print method builds the printer job, lets the user pick a
 * printer, and prints. The printing system then calls the instance print method for each page
 * index.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a component on one page, scaled down to fit the page.
 */
public class PrintableComponent implements Printable {

    private final Component component;


    public PrintableComponent(Component component) {
        Assert.notNull(component);
        this.component = component;
    }

    /**
     * Asks the user for a printer and prints the component.
     */
    public static void print(Component component) throws PrinterException {
        // If the user cancels the dialog, printDialog returns false and nothing is printed.
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new PrintableComponent(component));
        if (job.printDialog()) {
            job.print();
        }
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        // The whole component fits on page 0, so any later index ends the job.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(format.getImageableX(), format.getImageableY());
        // The smaller of the two ratios keeps the aspect, and capping at 1.0 prevents enlarging;
        // for example, a 468x648 imageable area and a 936x400 component give min(0.5, 1.62) = 0.5,
        // while a 200x100 component gives 1.0. Math.max(1, ...) keeps a zero-sized component from
        // dividing by zero.
        double scale = Math.min(1.0, Math.min(
                format.getImageableWidth() / Math.max(1, component.getWidth()),
                format.getImageableHeight() / Math.max(1, component.getHeight())));
        g.scale(scale, scale);
        component.printAll(g);
        return PAGE_EXISTS;
    }
}
