// Stand-in for the payment library's (paylib) product type; not served by any registry.
package com.sdkit.paylib.paylibpayment.api.network.entity.products

enum class ProductType { NON_CONSUMABLE, CONSUMABLE, SUBSCRIPTION, APPLICATION }
