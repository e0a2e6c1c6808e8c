package com.velbevio.guotou.features.main.model

import com.velbevio.guotou.features.main.contract.MainContract

/**
 * Holds no logic; MainPresenter calls VelbevioAPI directly.
 */
class MainModel : MainContract.Model{

}
