package com.futuremind.recyclerviewfastscroll;

/**
 * Small working replacement for the recyclerviewfastscroll library's section title provider: an
 * adapter that names the section of a position, shown in the bubble while the handle is dragged.
 */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
