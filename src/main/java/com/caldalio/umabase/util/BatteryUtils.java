package com.caldalio.umabase.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class BatteryUtils {

    private BatteryUtils() {
    }

    /**
     * Indica si la aplicación está teniendo en cuenta las restricciones de batería para la ejecución en segundo plano
     *
     * @return true si no se están teniendo en cuenta las restricciones de batería o si la versión de Android
     *         es anterior a la que las introduce,
     *         false si sí se están teniendo en cuenta,
     *         null si no se puede determinar porque no se obtiene el servicio de energía
     */
    public static Boolean isIgnoringBatteryOptimizations(Context context) {
        // Battery optimization exemptions exist only from API 23 (M); older versions have no such
        // restriction, so they report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String packageName = context.getPackageName();
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                return powerManager.isIgnoringBatteryOptimizations(packageName);
            }
        }else {
            return true;
        }
        // Reached only on API 23+ when POWER_SERVICE is unavailable; callers must handle all three
        // states, since unboxing null throws NullPointerException.
        return null;
    }

    /**
     * Crea un "Intent" que al ser ejecutado presenta al usuario un diálogo para configurar la app de forma que no se tengan
     * en cuenta las restricciones de batería
     * @param context
     *      el "Context"
     * @return
     *      el "Intent" o null si no existe en esta versión de Android
     */
    public static Intent createRequestIgnoreBatteryOptimizationIntent(Context context) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This action opens the system list of apps, where the user picks one; it is not aimed
            // at this package. Below API 23 the result stays null.
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        return intent;
    }

    /**
     * Muestra un cuadro de diálogo informando sobre la necesidad de inhabilitar las restricciones de batería para el registro de rutas
     * y ofrece la posibilidad de hacerlo
     * @param takseeUIController
     *      el controlador de IU
     */
    public static void showDisableBatteryOptimizationForRouteTrackinDialog(final TakseeUIController takseeUIController) {

        // Evaluated once, outside the Runnable, so the message shown and the screen opened always
        // agree.
        final boolean isMiui = _isMIUI();

        takseeUIController.askForConfirmation(
                R.string.driverroutetracking_batteryoptinfo_title,
                isMiui?
                    Html.fromHtml(takseeUIController.getString(R.string.driverroutetracking_batteryoptinfo_bodymiui)):
                    Html.fromHtml(takseeUIController.getString(R.string.driverroutetracking_batteryoptinfo_body, takseeUIController.getString(R.string.app_name))),
                takseeUIController.getString(R.string.common_continue),
                takseeUIController.getString(R.string.common_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent2Ex = null;
                        //Si es MIUI hay que abrir la pantalla de configuración de la APP ya que no hay forma de inhabilitarlo mediante código
                        // y si es otra ROM, pedir al usuario que lo desactive
                        if (isMiui) {
                            intent2Ex = createAppDetailsIntent(takseeUIController.getContext());
                        }else {
                            intent2Ex = BatteryUtils.createRequestIgnoreBatteryOptimizationIntent(takseeUIController.getContext());
                        }
                        // intent2Ex is null only on non-MIUI devices below API 23; then nothing is
                        // opened.
                        if (intent2Ex != null) {
                            //Ejecutar el intent en el contexto
                            takseeUIController.getContext().startActivity(intent2Ex);
                        }
                    }
                },
                null
        );
    }

    /**
     * Any device whose manufacturer string is "xiaomi", in any case, is treated as MIUI, whatever
     * ROM it actually runs.
     */
    private static boolean _isMIUI() {
        final String manufacturer = Build.MANUFACTURER;
        return (
                (manufacturer!=null) && "xiaomi".equalsIgnoreCase(manufacturer)
        );
    }

    /**
     * Crea un intent para abrir la pantalla de configuración general de la APP
     * @return
     *      el intent
     */
    private static Intent createAppDetailsIntent(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        return intent;
    }
}
