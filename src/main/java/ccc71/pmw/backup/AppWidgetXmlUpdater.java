/*
 * Merges the widgets of one restored package into the device's appwidgets.xml. The working copy
 * and the package's backed-up file are both parsed by PackageOps.loadWidgetsXml into parallel
 * lists of provider packages, provider classes, host packages, host ids and widget triples. Each
 * backed-up widget is remapped onto the current lists and given a freshly allocated id, then
 * saveWidgetsXml writes the merged lists and a shell command copies the result to
 * PackageOps.appWidgetsSystemPath. Any failure is caught once at the bottom and only logged.
 */
package ccc71.pmw.backup;

import android.appwidget.AppWidgetHost;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import ccc71.pmw.process.ShellCommand;

final class AppWidgetXmlUpdater extends Thread {
   private final ScriptParams operation;
   final WidgetRestoreHandler owner;
   private final String appsXmlPath;
   private final String newXmlPath;

   AppWidgetXmlUpdater(WidgetRestoreHandler owner, String appsXmlPath, String newXmlPath, ScriptParams operation) {
      this.owner = owner;
      this.appsXmlPath = appsXmlPath;
      this.newXmlPath = newXmlPath;
      this.operation = operation;
   }

   @Override
   public final void run() {
      super.run();

      try {
         File appsFile = new File(this.appsXmlPath);
         File newFile = new File(this.newXmlPath);
         if(appsFile.exists() && newFile.exists()) {
            ArrayList providerPackages = new ArrayList();
            ArrayList providerClasses = new ArrayList();
            ArrayList hostPackages = new ArrayList();
            ArrayList hostIds = new ArrayList();
            ArrayList widgets = new ArrayList();
            Log.i("process_monitor_widget", "Parsing appwidgets.xml for package " + this.operation.packageName);
            PackageOps.loadWidgetsXml(appsFile, providerPackages, providerClasses, hostPackages, hostIds, widgets);
            // The working copy is deleted right after parsing; saveWidgetsXml recreates it from
            // the merged lists before it is copied out.
            appsFile.delete();
            ArrayList newProviderPackages = new ArrayList();
            ArrayList newProviderClasses = new ArrayList();
            ArrayList newHostPackages = new ArrayList();
            ArrayList newHostIds = new ArrayList();
            ArrayList newWidgets = new ArrayList();
            Log.i("process_monitor_widget", "Loading appwidgets.xml of package " + this.operation.packageName);
            PackageOps.loadWidgetsXml(newFile, newProviderPackages, newProviderClasses, newHostPackages, newHostIds, newWidgets);
            // The merge goes ahead only when the backup describes exactly one host; otherwise the
            // method returns without saving or copying anything.
            if(newHostPackages.size() == 1 && newHostIds.size() == 1) {
               int hostIndex;
               // The host is matched by package name; when absent it is appended with the backup's
               // host id, so hostIndex points at the new last entry.
               if((hostIndex = hostPackages.indexOf(this.operation.packageName)) == -1) {
                  hostIndex = hostPackages.size();
                  hostPackages.add(this.operation.packageName);
                  hostIds.add(newHostIds.get(0));
               }

               // Host ids are kept as strings in the lists and parsed here; a non-numeric id
               // throws and is logged by the outer catch.
               int hostId = Integer.parseInt((String)hostIds.get(hostIndex));
               AppWidgetHost host = new AppWidgetHost(PackageOps.currentActivity, hostId);
               Log.i("process_monitor_widget", "Got AppWidgetHost: " + host);
               // widget ids are allocated through the host's hidden service object
               Field serviceField = host.getClass().getDeclaredField("sService");
               Log.i("process_monitor_widget", "Got AppWidgetHost sService field: " + serviceField);
               serviceField.setAccessible(true);
               Object service = serviceField.get(host);
               Log.i("process_monitor_widget", "Got AppWidgetHost sService object: " + service);
               Method[] methods = service.getClass().getMethods();
               int count = methods.length;
               Method allocateMethod = null;

               int index;
               for(index = 0; index < count; ++index) {
                  Method candidate = methods[index];
                  if(candidate.getName().equals("allocateAppWidgetId")) {
                     allocateMethod = candidate;
                     break;
                  }
               }

               // If no method matched, allocateMethod is null here and the NullPointerException
               // lands in the outer catch.
               allocateMethod.setAccessible(true);
               count = newWidgets.size();

               for(index = 0; index < count; ++index) {
                  // Each widget is an Integer[] holding widget id, host index and provider index
                  // into the lists, as the assignments below use them.
                  Integer[] widget = (Integer[])newWidgets.get(index);
                  String providerPackage = (String)newProviderPackages.get(widget[2]);
                  String providerClass = (String)newProviderClasses.get(widget[2]);
                  int providerIndex;
                  // Providers are matched by class name alone: with current classes [A, B], a
                  // backup widget naming B gets provider index 1, while an unknown class C is
                  // appended and gets index 2.
                  if((providerIndex = providerClasses.indexOf(providerClass)) != -1) {
                     widget[2] = providerIndex;
                  } else {
                     widget[2] = providerPackages.size();
                     providerPackages.add(providerPackage);
                     providerClasses.add(providerClass);
                  }

                  widget[1] = hostIndex;

                  try {
                     // The id is allocated through the service with the arguments (packageName,
                     // hostId) and replaces the widget's old id.
                     widget[0] = (Integer)allocateMethod.invoke(service, new Object[]{this.operation.packageName, Integer.valueOf(hostId)});
                     Log.i("process_monitor_widget", "Created new Widget ID: " + widget[0]);
                  } catch (InvocationTargetException e) {
                     Log.i("process_monitor_widget", "invocation target exception: " + e.getTargetException());
                     Exception target = (Exception)e.getTargetException();
                     throw target;
                  }

                  widgets.add(widget);
               }

               PackageOps.saveWidgetsXml(appsFile, providerPackages, providerClasses, hostPackages, hostIds, widgets);
               String cp = ShellCommand.prepareFile(PackageOps.currentActivity, "cp");
               // The merged file is copied over the system appwidgets path by shell and then
               // removed from its working location.
               new ShellCommand(cp + " " + appsFile.getAbsolutePath() + " " + PackageOps.appWidgetsSystemPath + "\n" + "rm " + appsFile.getAbsolutePath() + "\n", null, true, null, false, true);
               return;
            }
         }
      } catch (Exception e) {
         Log.e("process_monitor_widget", "Failed to update appwidgets.xml: " + e);
      }
   }
}
