/*
 * Hosts five bottom tabs, each backed by a fragment in fl_content, and switches by hiding every
 * known fragment and showing the chosen one. Home is made in initFragment, and the others are made
 * on first selection and then kept, so their state survives tab changes. Each switch runs in the
 * same order: clearState resets the buttons, hideFragment queues hides on one transaction, a new
 * fragment is added in a separate transaction committed first, and the first transaction then
 * shows it. An intent extra type of 5 jumps straight to the message tab.
 */
package com.company.makmak.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.company.makmak.R
import com.company.makmak.module.bean.HomeBean
import com.company.makmak.mvp.MvpActivity
import com.company.makmak.ui.article.ArticleFragment
import com.company.makmak.ui.home.HomeFragment
import com.company.makmak.ui.home.HomePresenter
import com.company.makmak.ui.home.IHomeView
import com.company.makmak.ui.message.MesasageFragment
import com.company.makmak.ui.mine.MineFragment
import com.company.makmak.ui.shop.ShopFragment
import com.company.makmak.util.AppUtils

class MainActivity : MvpActivity<IHomeView, HomePresenter<IHomeView>>(), IHomeView, View.OnClickListener {
    private var homeFragment: HomeFragment? = null
    private var articleFragment: ArticleFragment? = null
    private var shopFragment: ShopFragment? = null
    var messageFragment: MesasageFragment? = null
    private var mineFragment: MineFragment? = null

    /**
     * Passes this activity to the presenter as its view.
     */
    override fun createPresenter(): HomePresenter<IHomeView> {
        return HomePresenter(this)
    }

    override fun setData(bean: HomeBean) {

    }

    override fun setArticleData(bean: HomeBean) {
    }

    override fun setAdvData(bean: HomeBean, type: String?) {
    }

    override fun showLoading() {
    }

    override fun onResume() {
        super.onResume()
        // Only the message fragment gets an extra onResume call, and only while its tab is
        // checked, so it refreshes when the user returns to this activity while other tabs are
        // left as they are.
        if (messageFragment != null) {
            if (findViewById<RadioButton>(R.id.rb_message).isChecked) {
                messageFragment?.onResume()
            }
        }

        var bundle = intent.extras
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so only an explicit type of 5 opens the
            // message tab. The extra is then removed, so a later resume keeps the tab the user
            // chose.
            if (bundle.getInt("type") == 5) {
                intent.removeExtra("type")
                clearState()
                var transaction = supportFragmentManager.beginTransaction()
                hideFragment(transaction)
                if (messageFragment == null) {
                    messageFragment = MesasageFragment()
                    // This add is committed before transaction, and commits run in commit order,
                    // so the fragment is already attached when show() runs. The pending hides only
                    // touch fragments that existed before.
                    supportFragmentManager.beginTransaction().add(R.id.fl_content, messageFragment!!).commit()
                }
                // clearState left every button unchecked and gray, so checking the message button
                // and tinting it colorPrimary marks it as the active tab.
                findViewById<RadioButton>(R.id.rb_message).isChecked = true
                findViewById<RadioButton>(R.id.rb_message).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                transaction.show(messageFragment!!).commit()
            }
        }


    }

    /**
     * Clears the fragment references held by this instance. The fragment manager keeps its own.
     */
    override fun onDestroy() {
        super.onDestroy()
        homeFragment = null
        articleFragment = null
        shopFragment = null
        messageFragment = null
        mineFragment = null
    }

    /**
     * Switches to the message tab the same way onResume does when a new intent carrying type 5
     * reaches this running instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            var bundle = intent.extras
            if (bundle != null) {
                if (bundle.getInt("type") == 5) {
                    clearState()
                    var transaction = supportFragmentManager.beginTransaction()
                    hideFragment(transaction)
                    if (messageFragment == null) {
                        messageFragment = MesasageFragment()
                        supportFragmentManager.beginTransaction().add(R.id.fl_content, messageFragment!!).commit()
                    }
                    findViewById<RadioButton>(R.id.rb_message).isChecked = true
                    findViewById<RadioButton>(R.id.rb_message).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    transaction.show(messageFragment!!).commit()
                }
            }
        }
    }

    /**
     * Switches to the shop tab without a button click, with the same steps as the rb_shop branch
     * of onClick.
     */
    fun shopView() {
        clearState()
        var transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        if (shopFragment == null) {
            shopFragment = ShopFragment()
            supportFragmentManager.beginTransaction().add(R.id.fl_content, shopFragment!!).commit()
        }
        findViewById<RadioButton>(R.id.rb_shop).isChecked = true
        findViewById<RadioButton>(R.id.rb_shop).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        transaction.show(shopFragment!!).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Publishes this instance in the companion object before anything else in onCreate runs.
        instancet = this
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)
        setContentView(R.layout.activity_main)
        // Must run before any tab switch, because hideFragment and the home branch dereference
        // homeFragment with !!.
        initFragment(savedInstanceState)
        setRadioButton()
        AppUtils().requestPoweFineLocation(this)
    }

    /**
     * Marks home as the starting tab with black text, while later selections use colorPrimary. All
     * five buttons send their clicks to onClick.
     */
    private fun setRadioButton() {
        findViewById<RadioButton>(R.id.rb_home).isChecked = true
        findViewById<RadioButton>(R.id.rb_home).setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<RadioButton>(R.id.rb_home).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_article).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_shop).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_message).setOnClickListener(this)
        findViewById<RadioButton>(R.id.rb_mine).setOnClickListener(this)
    }

    // Reuses fragments restored by the system instead of adding duplicates
    private fun initFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // After a restore, the fragment manager has recreated the fragments it held. Each one
            // is matched by type to its field, and a tab never opened before stays null until its
            // first click.
            val fragmentList = supportFragmentManager.fragments
            for (fragment in fragmentList) {
                if (fragment is HomeFragment) {
                    homeFragment = fragment
                }
                if (fragment is ArticleFragment) {
                    articleFragment = fragment
                }
                if (fragment is ShopFragment) {
                    shopFragment = fragment
                }
                if (fragment is MesasageFragment) {
                    messageFragment = fragment
                }
                if (fragment is MineFragment) {
                    mineFragment = fragment
                }
            }
        } else {
            // On a fresh start only home is created. It is added here and shown by the separate
            // transaction below.
            homeFragment = HomeFragment()
            supportFragmentManager.beginTransaction().add(R.id.fl_content, homeFragment!!).commit()
        }
        var transaction = supportFragmentManager.beginTransaction()
        // A restored fragment manager has brought back which tab shows and which are hidden, so
        // home is shown only on a fresh start.
        if (savedInstanceState == null)
            transaction.show(homeFragment!!).commit()
    }

    /**
     * Each click first resets all buttons and queues hides for every existing fragment. The branch
     * for the clicked id then shows its fragment, creating and adding it first if needed.
     */
    override fun onClick(v: View?) {

        clearState()
        var transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        when (v?.id) {
            R.id.rb_home -> {
                findViewById<RadioButton>(R.id.rb_home).isChecked = true
                findViewById<RadioButton>(R.id.rb_home).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                // Home has no creation step because initFragment sets homeFragment on a fresh
                // start.
                transaction.show(homeFragment!!).commit()
            }
            R.id.rb_article -> {
                if (articleFragment == null) {
                    articleFragment = ArticleFragment()
                    supportFragmentManager.beginTransaction().add(R.id.fl_content, articleFragment!!).commit()
                }
                findViewById<RadioButton>(R.id.rb_article).isChecked = true
                findViewById<RadioButton>(R.id.rb_article).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                transaction.show(articleFragment!!).commit()
            }
            R.id.rb_shop -> {
                if (shopFragment == null) {
                    shopFragment = ShopFragment()
                    supportFragmentManager.beginTransaction().add(R.id.fl_content, shopFragment!!).commit()
                }
                findViewById<RadioButton>(R.id.rb_shop).isChecked = true
                findViewById<RadioButton>(R.id.rb_shop).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                transaction.show(shopFragment!!).commit()
            }
            R.id.rb_message -> {

                if (messageFragment == null) {
                    messageFragment = MesasageFragment()
                    supportFragmentManager.beginTransaction().add(R.id.fl_content, messageFragment!!).commit()
                }
                findViewById<RadioButton>(R.id.rb_message).isChecked = true
                findViewById<RadioButton>(R.id.rb_message).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                transaction.show(messageFragment!!).commit()

            }
            R.id.rb_mine -> {
                // The mine tab opens only when AppUtils reports a logged-in state for this
                // context.
                if (AppUtils().getLoginState(this)) {
                    if (mineFragment == null) {
                        mineFragment = MineFragment()
                        supportFragmentManager.beginTransaction().add(R.id.fl_content, mineFragment!!).commit()
                    }
                    findViewById<RadioButton>(R.id.rb_mine).isChecked = true
                    findViewById<RadioButton>(R.id.rb_mine).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    transaction.show(mineFragment!!).commit()
                }

            }
        }
    }

    /**
     * Same as the home branch of onClick, but commitAllowingStateLoss lets it run after the
     * activity has saved its state, where commit() would throw. The switch may then be lost if the
     * activity is recreated.
     */
    fun showHome() {
        clearState()
        var transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        findViewById<RadioButton>(R.id.rb_home).isChecked = true
        findViewById<RadioButton>(R.id.rb_home).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        transaction.show(homeFragment!!).commitAllowingStateLoss()
    }

    /**
     * Unchecks the whole group and paints every tab gray. Each caller then checks and colors only
     * the button it selects, so that button is the only one colored.
     */
    private fun clearState() {
        findViewById<RadioGroup>(R.id.rg_root).clearCheck()
        findViewById<RadioButton>(R.id.rb_home).setTextColor(ContextCompat.getColor(this, R.color.gray))
        findViewById<RadioButton>(R.id.rb_article).setTextColor(ContextCompat.getColor(this, R.color.gray))
        findViewById<RadioButton>(R.id.rb_shop).setTextColor(ContextCompat.getColor(this, R.color.gray))
        findViewById<RadioButton>(R.id.rb_message).setTextColor(ContextCompat.getColor(this, R.color.gray))
        findViewById<RadioButton>(R.id.rb_mine).setTextColor(ContextCompat.getColor(this, R.color.gray))
    }

    /**
     * Queues a hide for every fragment created so far. A null field is a tab never opened and is
     * skipped, but homeFragment must already be set.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        transaction.hide(homeFragment!!)
        if (articleFragment != null) {
            transaction.hide(articleFragment!!)
        }
        if (shopFragment != null) {
            transaction.hide(shopFragment!!)
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment!!)
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment!!)
        }
    }


    /**
     * instancet holds the current MainActivity statically, and the lint suppression silences the
     * warning about a static reference to a Context.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instancet: MainActivity? = null
    }

}
