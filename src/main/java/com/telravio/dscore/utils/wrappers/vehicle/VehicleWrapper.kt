/*
 * Declares VehicleWrapper as a subclass of BaseWrapper that adds no members of its own.
 */
package com.telravio.dscore.utils.wrappers.vehicle

import com.telravio.dscore.utils.wrappers.BaseWrapper

class VehicleWrapper: BaseWrapper()
