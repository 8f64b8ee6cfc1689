/*
 * Shows scanned invoice records in a RecyclerView, where each row is inflated from list_item and
 * its six text views are filled from one ScanData item. The adapter holds the list and replaces it
 * whole through addAllData, which redraws every row. A null list shows no rows.
 */
package com.torladex.ksaeinvoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torladex.ksaeinvoice.R
import com.torladex.ksaeinvoice.ScanData

class ScanListAdapterMain(val mContext: Context?,  private var list: List<ScanData>?):
    RecyclerView.Adapter<ScanListAdapterMain.MeHolder>(){

        class MeHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val tv_sellers_name = itemView.findViewById<TextView>(R.id.tv_sellers_name)
        val tv_sellers_trn = itemView.findViewById<TextView>(R.id.tv_sellers_trn)
        val tv_invoice_date_time = itemView.findViewById<TextView>(R.id.tv_invoice_date_time)
        val tv_invoice_total_with_vat = itemView.findViewById<TextView>(R.id.tv_invoice_total_with_vat)
        val tv_vat_total = itemView.findViewById<TextView>(R.id.tv_vat_total)
        val tv_time = itemView.findViewById<TextView>(R.id.tv_time)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeHolder {
        // Parent is passed only for layout parameters; attachToRoot is false because RecyclerView
        // adds the row view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        return MeHolder(itemView)
    }

    override fun onBindViewHolder(holder: MeHolder, position: Int) {


        // The list!! calls depend on getItemCount returning 0 for a null list, so binding only
        // runs once a list is set. The leading "" turns each field into text.
        holder.tv_sellers_name.text = ""+ list!![position].seller_name
        holder.tv_sellers_trn.text = ""+  list!![position].seller_trn
        holder.tv_invoice_date_time.text = ""+ list!![position].invoice_date_time
        holder.tv_invoice_total_with_vat.text = ""+ list!![position].invoice_with_vat +" SAR"
        holder.tv_vat_total.text = ""+ list!![position].vat_total +" SAR"
        holder.tv_time.text = ""+ list!![position].time

    }




    override fun getItemCount(): Int {
        return if (list == null) {
            0
        } else list!!.size
    }




    fun addAllData(it: List<ScanData>?) {
        list = it
        notifyDataSetChanged()
    }
}
