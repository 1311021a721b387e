/*
 * Holds a shared static list of exporter descriptors, each giving a numeric code, kind,
 * configurability, display name and fully qualified class name. The list is filled the first time
 * an instance is created; later constructions find it non-empty and add nothing.
 */
package com.zenvatix.siodroid.exporters;

import java.util.ArrayList;

public class cExporterEnum {

	/**
	 * This descriptor has package-level fields only, so code in this package reads them directly.
	 */
	public static class cExporterItem{
		cExporterSkeleton.ExporterKindEnum exporterKind;
		cExporterSkeleton.ExporterConfigurableEnum exporterConfigurable;
		String exporterName;
		int exporterCodigo;
		String exporterClass;
	}
		
	private static cExporterItem newItem(int exporterCodigo, cExporterSkeleton.ExporterKindEnum exporterKind, cExporterSkeleton.ExporterConfigurableEnum exporterConfigurable,
							 String exporterName, String exporterClass) {
		cExporterItem item = new cExporterItem();
		item.exporterCodigo = exporterCodigo;
		item.exporterKind = exporterKind;
		item.exporterConfigurable = exporterConfigurable;
		item.exporterName = exporterName;
		item.exporterClass = exporterClass;
		return item;
	} 
	
	/**
	 * The list is static, so the entries are appended only by the first construction that finds
	 * it empty.
	 */
	static ArrayList<cExporterItem> items = new ArrayList<cExporterItem>();
	public cExporterEnum() {		
		if (items.isEmpty()) {
			// Exporters are named by class-name strings here, so each string must match an
			// existing class name exactly.
			items.add(newItem(1000,cExporterSkeleton.ExporterKindEnum.Payment, cExporterSkeleton.ExporterConfigurableEnum.Enabled, "Payment Elements", "com.zenvatix.siodroid.exporters.cExporterPaymentElements"));
			items.add(newItem(1001,cExporterSkeleton.ExporterKindEnum.Payment, cExporterSkeleton.ExporterConfigurableEnum.Enabled, "Transax", "com.zenvatix.siodroid.exporters.cExporterTransax"));
		}
	}
	
}
